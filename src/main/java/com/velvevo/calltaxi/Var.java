package com.velvevo.calltaxi;

/**
 * Session flags and values shared across screens. Every member is static, so the instance-style
 * access through MapUtils' field var works even while that field is still null.
 */
public class Var {
    public static boolean isBookBundle = false;     // 上車地點來自常用地址或叫車紀錄
    public static String dialog_Msg = "定位中";      // ProgressDialog 文字
    public static boolean notWithPoints = false;    // 防止重複點選再叫一次
    public static boolean isCallcurrect = false;    // 上一個請求是否回應 200
    public static boolean isCallBtn = true;         // 叫車按鈕可用
    public static boolean isCallCar = true;

    // 預設司機照片與車輛照片 (Base64 PNG)
    public static String DefaultImageData = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAUElEQVR42u3PQQkAAAgEsOvfwBz+TGcE38JgBZbpei0CAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICApcFBsRh4TUoGhcAAAAASUVORK5CYII=";
    public static String CarImageData = DefaultImageData;

    // 每次叫車一個新的 ClientID
    public static String setClientID(String loginId) {
        return loginId + System.currentTimeMillis();
    }

    public static void setCallBtn(boolean callBtn) {
        isCallBtn = callBtn;
    }

    public static boolean isCallCar() {
        return isCallCar;
    }

    public static void setCallCar(boolean callCar) {
        isCallCar = callCar;
    }
}
