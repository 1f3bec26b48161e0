/*
 * Adds one row per picked file, then streams all the files on a background thread; progress and
 * the final outcome reach the UI thread through runOnUiThread. start packs the media type, the
 * list and the address into extras, and init reads them back with defaults of type 1, an empty
 * list and an empty address. Any exception ends the whole transfer with a single failure line.
 */
package com.renrimex.dbrteak.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.quexin.pickmedialib.MediaModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.renrimex.dbrteak.R
import com.renrimex.dbrteak.ad.AdActivity
import daoshu.com.jishi.R as AppR
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Sends the picked files to the scanned address over one TCP connection on PORT. Per file:
 * writeInt(1), writeUTF(name), writeLong(length), the bytes; then writeInt(0), and the peer answers
 * readInt() = the number of files it stored. Each file gets a line with its name and progress.
 */
class TransmissionActivity : AdActivity() {

    companion object {
        const val PORT = 9999

        fun start(context: Context, type: Int, media: ArrayList<MediaModel>, ipAddress: String) {
            val intent = Intent(context, TransmissionActivity::class.java)
            intent.putExtra("type", type)
            // The list is copied into an ArrayList so it can travel as a Serializable extra.
            intent.putExtra("media", ArrayList(media))
            intent.putExtra("ipAddress", ipAddress)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var fileList: LinearLayout
    /**
     * rows[i] is the line of media[i]; send reports progress by that index.
     */
    private val rows = ArrayList<TextView>()

    override fun getLayoutId(): Int {
        return AppR.layout.activity_transmission
    }

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.top_bar)!!
        topBar.setTitle("传输")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        fileList = findViewById<LinearLayout>(R.id.ll_files)!!

        val type = intent.getIntExtra("type", 1)
        // A missing or wrong-typed extra gives an empty list, and send then writes only the end
        // marker.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val media = intent.getSerializableExtra("media") as? ArrayList<MediaModel> ?: ArrayList()
        val ipAddress = intent.getStringExtra("ipAddress") ?: ""
        val typeName = when (type) {
            1 -> "图片"
            2 -> "视频"
            3 -> "音频"
            else -> "文件"
        }
        addLine("发送 ${media.size} 个$typeName 到 $ipAddress:$PORT")
        media.forEach { rows.add(addLine(rowText(it.name, 0))) }
        send(media, ipAddress)
    }

    private fun rowText(name: String, percent: Int): String {
        return "$name    $percent%"
    }

    private fun addLine(text: String): TextView {
        val line = TextView(this)
        line.text = text
        line.setTextColor(Color.parseColor("#333333"))
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        val pad = (8 * resources.displayMetrics.density).toInt()
        line.setPadding(pad * 2, pad, pad * 2, pad)
        fileList.addView(line)
        return line
    }

    private fun showProgress(index: Int, name: String, percent: Int) {
        // Called from the sender thread, while views may only be changed on the UI thread.
        runOnUiThread { rows[index].text = rowText(name, percent) }
    }

    private fun showResult(text: String) {
        // The isDestroyed check skips the line when the thread finishes after the screen has
        // closed.
        runOnUiThread { if (!isDestroyed) addLine(text) }
    }

    private fun send(media: List<MediaModel>, ipAddress: String) {
        Thread {
            try {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(ipAddress, PORT), 5000)
                    // The connect above waits at most 5 s; from here every single read, such as
                    // waiting for the peer's count, waits at most 30 s.
                    socket.soTimeout = 30000
                    // Buffered, so bytes go out in blocks; the flush calls below push out what is
                    // left.
                    val out = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
                    val input = DataInputStream(socket.getInputStream())
                    val buffer = ByteArray(64 * 1024)
                    media.forEachIndexed { index, model ->
                        val file = File(model.path)
                        val name = model.name
                        val length = file.length()
                        out.writeInt(1)
                        out.writeUTF(name)
                        out.writeLong(length)
                        FileInputStream(file).use { fis ->
                            var sent = 0L
                            var shown = 0
                            // An empty file skips this loop, so the percentage below never divides
                            // by 0.
                            while (sent < length) {
                                // Never asks for more than the bytes still due, so exactly the
                                // announced length is sent even if the file has grown since.
                                val n = fis.read(buffer, 0, minOf(buffer.size.toLong(), length - sent).toInt())
                                // The length is already on the wire, so a file that ends early
                                // would break the framing; the transfer aborts instead.
                                if (n < 0) throw EOFException("$name 读取不完整")
                                out.write(buffer, 0, n)
                                sent += n
                                val percent = (sent * 100 / length).toInt()
                                // Each percentage is shown only once, and 100 waits until after
                                // the flush; e.g. for a 1 MB file, the first 64 KB block gives
                                // 65536 * 100 / 1048576 = 6.
                                if (percent != shown && percent < 100) {
                                    shown = percent
                                    showProgress(index, name, percent)
                                }
                            }
                        }
                        out.flush()
                        showProgress(index, name, 100)
                    }
                    // 0 tells the peer that no more files follow; the count is read only after
                    // this flush has sent everything.
                    out.writeInt(0)
                    out.flush()
                    val count = input.readInt()
                    showResult("传输完成，共 $count 个文件")
                }
            } catch (e: Exception) {
                // A failure in connecting, writing, reading a file or waiting for the reply ends
                // the transfer; rows of files already sent stay at 100%.
                showResult("传输失败：${e.message ?: e.javaClass.simpleName}")
            }
        }.start()
    }
}
