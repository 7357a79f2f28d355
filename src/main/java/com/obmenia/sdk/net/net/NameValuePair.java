package com.obmenia.sdk.net.net;

import java.util.Locale;

public class NameValuePair implements Cloneable {
    /**
     * Field name
     */
    private String name = null;

    /**
     * Field value
     */
    private String value = null;


    /**
     * Default constructor
     */
    private NameValuePair() {
    }

    /**
     * Constructor
     * @param name Name field
     * @param value Value field
     */
    public NameValuePair(final String name, final String value) {
        // A null name is rejected here, so equals and toString can use name without a null check;
        // value may be null.
        if (name == null) {
            throw new IllegalArgumentException("The Key can't be null");
        }
        this.name = name;
        this.value = value;
    }


    /**
     * Get Name field
     * @return String
     */
    public String getName() {
        return this.name;
    }


    /**
     * Get Value field
     * @return String
     */
    public String getValue() {
        return this.value;
    }


    /**
     * Return true if Name (ignoring case) and Value fields are equals, false otherwise
     * @param object NameValuePair
     * @return boolean
     */
    @Override
    public boolean equals(final Object object) {
        int flag = 0;
        if (object instanceof NameValuePair) {
            NameValuePair other = (NameValuePair) object;
            // The name is compared ignoring case and the value exactly, so "A:x" equals "a:x";
            // hashCode hashes the same way.
            if (name.equalsIgnoreCase(other.getName())) {
                flag++;
            }
            if (this.value != null) {
                if (value.equals(other.getValue())) {
                    flag++;
                }
            } else if (other.getValue() == null) {
                flag++;
            }
        }

        if ((flag == 2)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return 31 * name.toLowerCase(Locale.ROOT).hashCode() + (value == null ? 0 : value.hashCode());
    }


    /**
     * @return String
     */
    @Override
    public String toString() {
        return name + ":" + value;
    }


    /**
     * @return Object
     */
    @Override
    public Object clone() {
        try {
            // This is a shallow copy, which is enough here because both fields are immutable
            // Strings.
            return super.clone();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 抛出受检异常而无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
