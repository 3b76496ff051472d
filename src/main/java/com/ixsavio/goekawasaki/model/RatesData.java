package com.ixsavio.goekawasaki.model;

/**
 * One rate row with the titles, widths and disclaimer of its group.
 */
public class RatesData {
	public String Column_1, Column_1_Width, Column_2, Column_2_width, Column_3, Column_3_width;
	public String Product, Rates, Terms;
	public String Disclaimer_Title, Disclaimer_Text;
}
