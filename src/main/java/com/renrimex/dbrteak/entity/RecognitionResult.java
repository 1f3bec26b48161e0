package com.renrimex.dbrteak.entity;

import java.util.List;

/**
 * The recognition service's answer, filled by Gson. result stays null when the service answered
 * with an error (error_code / error_msg) instead.
 */
public class RecognitionResult {
    private List<Item> result;

    public List<Item> getResult() {
        return result;
    }

    public void setResult(List<Item> result) {
        this.result = result;
    }

    /**
     * One recognised thing: its name, how sure the service is (0..1), its category and its
     * description.
     */
    public static class Item {
        private String keyword;
        private double score;
        private String root;
        private BaikeInfo baike_info;

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public String getRoot() {
            return root;
        }

        public void setRoot(String root) {
            this.root = root;
        }

        public BaikeInfo getBaike_info() {
            return baike_info;
        }

        public void setBaike_info(BaikeInfo baike_info) {
            this.baike_info = baike_info;
        }
    }
}
