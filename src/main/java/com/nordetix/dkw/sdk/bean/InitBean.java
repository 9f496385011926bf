/*
 * Holds configuration values in a mutable bean: a numeric code, a message, a string a, and a
 * nested DataBean with timestamp, heartbeat, anti-indulgence, real-name, tip, floating-window,
 * notice and close-jump settings. getInstance lazily creates one shared InitBean per class loader,
 * so every caller reading it sees whatever was last written through the setters. Until something
 * fills it, its ints read 0 and its references read null. DataBean nests two further plain
 * holders: NoticeBean for each entry of notice_list and CloseJumpBean for the close-jump settings.
 */
package com.nordetix.dkw.sdk.bean;

import java.util.List;

public class InitBean {

    private int code;
    private String message;
    private DataBean data;
    private String a;

    /**
     * Shared instance created on the first getInstance call; no method replaces it, so it lives as
     * long as the class does.
     */
    private static InitBean initBean;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two threads that both saw null from each creating
     * one.
     */
    public static InitBean getInstance() {
        if (initBean == null) {
            synchronized (InitBean.class) {
                if (initBean == null) {
                    initBean = new InitBean();
                }
            }
        }
        return initBean;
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

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    /**
     * Its int switches stay 0 and its reference fields stay null unless set, so callers must
     * handle a null notice_list, close_jump or URL string.
     */
    public static class DataBean {

        // 验证登录时间戳
        private int timestamp;
        //防沉迷心跳上传频次
        private int heartbeat_frequency;
        //防沉迷是否开启
        private int anti_indulgence;
        //登录后实名认证提醒界面开关
        private int real_name;
        //未成年人提示语
        private String teenageTips;
        //客服提示语
        private String customerTips;
        //客服微信号
        private String assistant_wechat;
        //悬浮窗网页地址
        private String visible_float_url;
        private String quick_login_url;
        //网页加载悬浮窗开关
        private int visible_float;
        //公告列表
        private List<NoticeBean> notice_list;
        /**
         * Null unless setClose_jump is called; getClose_jump does not build a default.
         */
        private CloseJumpBean close_jump;

        /**
         * Held as an int, so values above Integer.MAX_VALUE (2147483647) cannot be stored here.
         */
        public int getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public int getHeartbeat_frequency() {
            return heartbeat_frequency;
        }

        public void setHeartbeat_frequency(int heartbeat_frequency) {
            this.heartbeat_frequency = heartbeat_frequency;
        }

        public int getAnti_indulgence() {
            return anti_indulgence;
        }

        public void setAnti_indulgence(int anti_indulgence) {
            this.anti_indulgence = anti_indulgence;
        }

        public int getVisible_float() {
            return visible_float;
        }

        public void setVisible_float(int visible_float) {
            this.visible_float = visible_float;
        }

        public String getVisible_float_url() {
            return visible_float_url;
        }

        public void setVisible_float_url(String visible_float_url) {
            this.visible_float_url = visible_float_url;
        }

        public String getQuick_login_url() {
            return quick_login_url;
        }

        public void setQuick_login_url(String quick_login_url) {
            this.quick_login_url = quick_login_url;
        }

        public int getReal_name() {
            return real_name;
        }

        public void setReal_name(int real_name) {
            this.real_name = real_name;
        }

        public String getTeenageTips() {
            return teenageTips;
        }

        public void setTeenageTips(String teenageTips) {
            this.teenageTips = teenageTips;
        }

        public String getCustomerTips() {
            return customerTips;
        }

        public void setCustomerTips(String customerTips) {
            this.customerTips = customerTips;
        }

        public String getAssistant_wechat() {
            return assistant_wechat;
        }

        public void setAssistant_wechat(String assistant_wechat) {
            this.assistant_wechat = assistant_wechat;
        }

        /**
         * Returns the same list reference that was set, with no copy, so changes made through it
         * are seen by every holder of this DataBean.
         */
        public List<NoticeBean> getNotice_list() {
            return notice_list;
        }

        public void setNotice_list(List<NoticeBean> notice_list) {
            this.notice_list = notice_list;
        }

        public CloseJumpBean getClose_jump() {
            return close_jump;
        }

        public void setClose_jump(CloseJumpBean close_jump) {
            this.close_jump = close_jump;
        }

        /**
         * is_universal and tag are Strings rather than ints or booleans, so any test of them is a
         * text comparison; the fields are package-private and can be read without the getters.
         */
        public static class NoticeBean {

            // 是否通用
            String is_universal;
            // 公告类型标记
            String tag;
            String content;
            String title;

            public String getIs_universal() {
                return is_universal;
            }

            public void setIs_universal(String is_universal) {
                this.is_universal = is_universal;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * type is a String, unlike the int switches in DataBean, so whether the jump is on depends
         * on how callers compare the text.
         */
        public static class CloseJumpBean {

            //是否开启
            String type;
            String close_pic;
            //链接跳转地址
            String jump_address;
            //游戏识别码
            String jump_game_alias;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getClose_pic() {
                return close_pic;
            }

            public void setClose_pic(String close_pic) {
                this.close_pic = close_pic;
            }

            public String getJump_address() {
                return jump_address;
            }

            public void setJump_address(String jump_address) {
                this.jump_address = jump_address;
            }

            public String getJump_game_alias() {
                return jump_game_alias;
            }

            public void setJump_game_alias(String jump_game_alias) {
                this.jump_game_alias = jump_game_alias;
            }
        }
    }
}
