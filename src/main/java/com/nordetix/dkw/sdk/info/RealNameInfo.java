/*
 * Plain holder for a real-name verification flag and an age, read through getters and printed in
 * full by toString.
 */
package com.nordetix.dkw.sdk.info;

//返回的是否实名的状态和年龄
public class RealNameInfo {
    private boolean isReanName;
    /**
     * Defaults to 0, so an age that was never set reads the same as age 0.
     */
    private int age;

    public boolean isReanName() {
        return isReanName;
    }

    public int getAge() {
        return age;
    }

    public void setReanName(boolean reanName) {
        isReanName = reanName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public String toString() {
        return "RealNameInfo{" +
                "isReanName=" + isReanName +
                ", age=" + age +
                '}';
    }
}
