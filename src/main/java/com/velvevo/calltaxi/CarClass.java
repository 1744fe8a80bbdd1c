/*
 * Parallel static tables for four car classes, where one index selects the matching code, tab,
 * colour, label and pin; for example, index 0 is T, #FFCC00 and 一般計程車.
 */
package com.velvevo.calltaxi;

public class CarClass
{
    String CarNo;
    static String[] CarType={"T","B","C","F"};
    static Integer[] intCarColor;
    static
    {
        intCarColor=new Integer[]{R.drawable.tab_y, R.drawable.tab_gray, R.drawable.tab_blue, R.drawable.tab_black};
    }
    static String[] CarColor={"#FFCC00","#8c8c8c","#006DF0","#000000"};
    static String[] CarText={"一般計程車","多元商務","多元通用","多元旗艦"};
    static int[] CarDrable= {R.drawable.carpin, R.drawable.bpin, R.drawable.cpin, R.drawable.fpin};


}
