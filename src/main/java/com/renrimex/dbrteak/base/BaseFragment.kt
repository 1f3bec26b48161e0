/*
 * Fragment base: onCreateView inflates the subclass's layout, then onViewCreated fills mActivity
 * and mContext and hands off to initViews, in that order.
 */
package com.renrimex.dbrteak.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId and calls initViews once the view exists.
 */
abstract class BaseFragment : Fragment() {
    protected lateinit var mActivity: AppCompatActivity
    protected lateinit var mContext: Context

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set here rather than at attach time, so both lateinit fields can be read only from
        // initViews onward; the cast throws if the host activity is not an AppCompatActivity.
        mActivity = requireActivity() as AppCompatActivity
        mContext = requireContext()
        initViews()
    }
}
