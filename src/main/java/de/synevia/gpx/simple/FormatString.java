/*
 * Shared number and date formatters with a fixed locale. Locale.US symbols keep the decimal
 * separator a period under any default locale. Each pattern keeps at least one integer digit and a
 * fixed count of fraction digits, so twoDecimalUS turns 3.14159 into "3.14" and 0.5 into "0.50".
 */
package de.synevia.gpx.simple;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatString {

	
	static final DecimalFormat noDecimalUS = new DecimalFormat("#0", new DecimalFormatSymbols(Locale.US));
	static final DecimalFormat oneDecimalUS = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
	static final DecimalFormat twoDecimalUS = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
	static final DecimalFormat threeDecimalUS = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.US));
	static final DecimalFormat fourDecimalUS = new DecimalFormat("#0.0000", new DecimalFormatSymbols(Locale.US));
	static final DecimalFormat fiveDecimalUS = new DecimalFormat("#0.00000", new DecimalFormatSymbols(Locale.US));
	static final DecimalFormat sixDecimalUS = new DecimalFormat("#0.000000", new DecimalFormatSymbols(Locale.US));
	/**
	 * The pattern letter Z prints a numeric offset such as +0100, while dateFormatZUS prints a
	 * literal Z and does not itself convert the time to UTC.
	 */
	public static final DateFormat dateFormatUS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
	static final DateFormat dateFormatZUS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
}
