/*
 * Response model whose info holds a report int and a money amount parsed as a double.
 */
package com.obmenia.sdk.model;

public class MediaCheckResultWrapper extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private int report;
        private double money;

        public int getReport() {
            return report;
        }

        public double getMoney() {
            return money;
        }
    }
}
