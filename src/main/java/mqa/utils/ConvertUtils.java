/*
 * Converts colors to and from comma-separated "red,green,blue" text, maps one-letter color codes
 * to colors, zero-pads hex strings and packs byte arrays into an int. The code lookup uses
 * GetColor for colors that have no AWT constant, so it depends on that string format.
 */
package mqa.utils;

import java.awt.Color;

/**
 * This class contains static methods for converting normally complex objects to simpler representations
 *
 */
public class ConvertUtils {
	
	public static String GetColorAsStr(Color nColor)
	{
	    // Gives decimal components with no spaces and no alpha, e.g. Color.ORANGE becomes
	    // 255,200,0, which GetColor parses back.
	    return nColor.getRed() + "," + nColor.getGreen() + "," + nColor.getBlue();
    } // GetColorAsStr    
	
    public static Color GetColor(String colorString) {
    	// Fewer than three parts throw ArrayIndexOutOfBoundsException and extra parts are ignored;
    	// spaces or non-numbers throw NumberFormatException, and values outside 0 to 255 make the
    	// Color constructor throw.
    	String[] colorValues = colorString.split(",");
    	return new Color(Integer.parseInt(colorValues[0]), Integer.parseInt(colorValues[1]), Integer.parseInt(colorValues[2]));
    }
    	  
    /**
     * Matching is case-sensitive, so an uppercase and a lowercase letter give different colors,
     * except W/w and L/l, which give white and black either way.
     */
    public static Color GetGenExcelColor(String ExcelColorCode) {
		if (ExcelColorCode.equals("R"))
			return Color.RED;
		if (ExcelColorCode.equals("O"))
			return Color.ORANGE;
		if (ExcelColorCode.equals("Y"))
			return Color.YELLOW;
		if (ExcelColorCode.equals("G"))
			return Color.GREEN;
		if (ExcelColorCode.equals("B"))
			return Color.blue;
		if (ExcelColorCode.equals("I"))
			return GetColor("111,0,255");
		if (ExcelColorCode.equals("V"))
			return GetColor("143,0,255");
		if (ExcelColorCode.equals("S"))
			return GetColor("192,192,192");
		if (ExcelColorCode.equals("C"))
			return GetColor("0,255,255");
		if (ExcelColorCode.equals("W"))
			return Color.WHITE;
		if (ExcelColorCode.equals("L"))
			return Color.BLACK;
		if (ExcelColorCode.equals("r"))
			return GetColor("240,128,128"); 
		if (ExcelColorCode.equals("o"))
			return GetColor("233,150,122");
		if (ExcelColorCode.equals("y"))
			return GetColor("255,255,224");
		if (ExcelColorCode.equals("g"))
			return GetColor("143,188,143");
		if (ExcelColorCode.equals("b"))
			return GetColor("100,149,237");
		if (ExcelColorCode.equals("i"))
			return GetColor("221,160,221");
		if (ExcelColorCode.equals("v"))
			return GetColor("132,132,225");
		if (ExcelColorCode.equals("s"))
			return GetColor("221,221,211");
		if (ExcelColorCode.equals("c"))
			return GetColor("175,238,238");
		if (ExcelColorCode.equals("w"))
			return Color.WHITE;
		if (ExcelColorCode.equals("l"))
			return Color.BLACK;

		// Any unmatched code returns null, so callers must check the result; a null code throws
		// NullPointerException at the first equals.
		return null;

	}
    
    public static String hexFormat(int i, int padLength) {
        String tmp;

        tmp = Integer.toHexString(i).toUpperCase();

        // Only adds leading zeros and never truncates: hexFormat(255, 4) gives 00FF, while
        // hexFormat(4096, 2) still gives 1000.
        while (tmp.length() < padLength)
            tmp = "0" + tmp;

        return tmp;

    } //hexFormat  
    
    public static int getInt(byte[] arr){
		int value = 0;
		for (int i = 0; i < arr.length; i++){
		// Bytes are combined big-endian, and masking stops sign extension: {0x01, 0xFF} gives
		// 0x01FF = 511. With more than four bytes the earliest are shifted out.
		value = (value << 8) | (arr[i] & 0xFF);
		}
    return value;
    } 
}
