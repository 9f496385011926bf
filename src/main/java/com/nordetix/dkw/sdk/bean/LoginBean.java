/*
 * Holds a main-account login reply as a tree of serializable beans: a top-level code and message,
 * a DataBean with the account's token, profile values and flags, and a list of MainSubBean entries
 * for its sub accounts. DkwAutoLoginView puts a whole LoginBean into a Bundle with
 * putSerializable, so every nested class implements Serializable. Any List given to setMain_sub
 * must be serializable too, or writing the Bundle fails. Getters exist only for some fields, so
 * several values can be set but not read back through this class.
 */
package com.nordetix.dkw.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 主号登录、自动登录接口返回数据，由 UserConnectManage.buildLoginResult 填充
 */
public class LoginBean implements Serializable {

    private String a;
    /**
     * Stays 0 until setCode is called, so an unfilled bean reads as code 0.
     */
    private int code;
    private String message;
    /**
     * Null until setData is called, so code reading getData has to handle a reply that has no data
     * part.
     */
    private DataBean data;

    public void setA(String a) {
        this.a = a;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A static nested class holds no reference to an outer LoginBean, so it serializes on its own.
     */
    public static class DataBean implements Serializable {
        private String accesstoken;
        private String channel;
        /**
         * Kept as an int here, while DkwAutoLoginView reads the locally saved "logintime" as a
         * String and passes that String to autoLogin.
         */
        private int logintime;
        private String nickname;
        private String phoneid;
        private String sex;
        private String username;
        private int autonym;//是否已实名：0 未实名
        private int isRead;//消息是否已读：0 未读
        private int age;
        /**
         * Null until setMain_sub is called; the setter stores the given list itself, so later
         * changes to that list show through this bean.
         */
        private List<MainSubBean> main_sub;//小号列表

        public String getAccesstoken() {
            return accesstoken;
        }

        public void setAccesstoken(String accesstoken) {
            this.accesstoken = accesstoken;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public int getLogintime() {
            return logintime;
        }

        public void setLogintime(int logintime) {
            this.logintime = logintime;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPhoneid(String phoneid) {
            this.phoneid = phoneid;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getAutonym() {
            return autonym;
        }

        public void setAutonym(int autonym) {
            this.autonym = autonym;
        }

        public int getIsRead() {
            return isRead;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public List<MainSubBean> getMain_sub() {
            return main_sub;
        }

        public void setMain_sub(List<MainSubBean> main_sub) {
            this.main_sub = main_sub;
        }

        /**
         * 小号
         */
        public static class MainSubBean implements Serializable {
            /**
             * Shown by name in DkwConfirmDeleteView's delete prompt.
             */
            private String nickName;
            private String sUserId;
            /**
             * Held as a String, so it has to be compared as text such as "1", not as an int.
             */
            private String is_echarge;//"1" 为最常使用的小号

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getSUserId() {
                return sUserId;
            }

            public void setSUserId(String sUserId) {
                this.sUserId = sUserId;
            }

            public String getIs_echarge() {
                return is_echarge;
            }

            public void setIs_echarge(String is_echarge) {
                this.is_echarge = is_echarge;
            }
        }
    }
}
