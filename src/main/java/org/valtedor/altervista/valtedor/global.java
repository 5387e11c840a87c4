/*
 * Static state shared by the activities: the saved settings, the screen height MainActivity
 * computes, and the link substrings CeckActivity rejects.
 */
package org.valtedor.altervista.valtedor;

public class global {
    public static String myLink="";
    public static String myCall="";
    public static String myPass="";
    public static double myLat=0;
    public static double myLon=0;
    public static double myAlt=0;
    public static String version="2.0";
    public static String height="900px";
    public static String[] bans={"radiokom.sk","radiosondy.sk"};
}
