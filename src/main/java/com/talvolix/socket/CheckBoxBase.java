/*
 * Response envelope with two shortcuts that read through the nested Data, so callers need no
 * separate null check on data.
 */
package com.talvolix.socket;

/**
 * checkBox 的返回：盒子是否有效读自 data。
 */
public class CheckBoxBase {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public boolean getValid() {
        // False when data is missing, so an absent payload reads as an invalid box.
        return data != null && data.isValid();
    }

    public Integer getId() {
        // A boxed Integer keeps a missing id as null rather than 0, so callers that unbox it to
        // int must check it first.
        return data == null ? null : data.getId();
    }

    public static class Data {
        private boolean valid;
        private Integer id;

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }

}
