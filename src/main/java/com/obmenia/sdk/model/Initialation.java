/*
 * Update reply model: info groups five named lists of strings, a domain_status int, agreement_url
 * and the heart_time and use_heart ints. Only WholeDomainListBean is Serializable; the enclosing
 * beans are not, so they cannot be written the same way.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of do=update: the domain lists, the agreement page and the heartbeat settings.
 */
public class Initialation extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private WholeDomainListBean whole_domain_list;
        private int domain_status;
        private String agreement_url;
        /**
         * heart_time and use_heart are raw ints from the server; their units and meaning are left
         * to callers.
         */
        private int heart_time;
        private int use_heart;

        public WholeDomainListBean getWhole_domain_list() {
            return whole_domain_list;
        }

        public int getDomain_status() {
            return domain_status;
        }

        public String getAgreement_url() {
            return agreement_url;
        }

        public int getHeart_time() {
            return heart_time;
        }

        public int getUse_heart() {
            return use_heart;
        }

        /**
         * Saved to domain.ini with ObjectOutputStream, so it is Serializable.
         */
        public static class WholeDomainListBean implements Serializable {
            /**
             * Each list is written with ObjectOutputStream along with this bean, so the List
             * implementation the JSON parser creates must itself be Serializable for the save to
             * succeed.
             */
            private List<String> face;
            private List<String> poster;
            private List<String> adnotify;
            private List<String> bloc;
            private List<String> image;

            public List<String> getFace() {
                return face;
            }

            public List<String> getPoster() {
                return poster;
            }

            public List<String> getAdnotify() {
                return adnotify;
            }

            public List<String> getBloc() {
                return bloc;
            }

            public List<String> getImage() {
                return image;
            }
        }
    }
}
