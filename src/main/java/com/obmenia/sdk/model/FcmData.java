/*
 * Response model whose info holds two ints, adult and age, filled from JSON and exposed only
 * through getters.
 */
package com.obmenia.sdk.model;

public class FcmData extends BaseData {
    private FcmDataInfo info;

    public FcmDataInfo getInfo() {
        return info;
    }

    public static class FcmDataInfo {
        private int adult;
        private int age;

        public int getAdult() {
            return adult;
        }

        public int getAge() {
            return age;
        }
    }
}
