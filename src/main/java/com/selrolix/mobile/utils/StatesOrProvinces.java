package com.selrolix.mobile.utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatesOrProvinces
{
	private final static Map<String, String> sStatesOrProvinces = new HashMap<>();

	static
	{
		//Put the results in a HashMap
		sStatesOrProvinces.put("Alabama", "AL");
		sStatesOrProvinces.put("Alaska", "AK");
		sStatesOrProvinces.put("Arizona", "AZ");
		sStatesOrProvinces.put("Arkansas", "AR");
		sStatesOrProvinces.put("California", "CA");
		sStatesOrProvinces.put("Colorado", "CO");
		sStatesOrProvinces.put("Connecticut", "CT");
		sStatesOrProvinces.put("Delaware", "DE");
		sStatesOrProvinces.put("District Of Columbia", "DC");
		sStatesOrProvinces.put("Florida", "FL");
		sStatesOrProvinces.put("Georgia", "GA");
		sStatesOrProvinces.put("Hawaii", "HI");
		sStatesOrProvinces.put("Idaho", "ID");
		sStatesOrProvinces.put("Illinois", "IL");
		sStatesOrProvinces.put("Indiana", "IN");
		sStatesOrProvinces.put("Iowa", "IA");
		sStatesOrProvinces.put("Kansas", "KS");
		sStatesOrProvinces.put("Kentucky", "KY");
		sStatesOrProvinces.put("Louisiana", "LA");
		sStatesOrProvinces.put("Maine", "ME");
		sStatesOrProvinces.put("Maryland", "MD");
		sStatesOrProvinces.put("Massachusetts", "MA");
		sStatesOrProvinces.put("Michigan", "MI");
		sStatesOrProvinces.put("Minnesota", "MN");
		sStatesOrProvinces.put("Mississippi", "MS");
		sStatesOrProvinces.put("Missouri", "MO");
		sStatesOrProvinces.put("Montana", "MT");
		sStatesOrProvinces.put("Nebraska", "NE");
		sStatesOrProvinces.put("Nevada", "NV");
		sStatesOrProvinces.put("New Hampshire", "NH");
		sStatesOrProvinces.put("New Jersey", "NJ");
		sStatesOrProvinces.put("New Mexico", "NM");
		sStatesOrProvinces.put("New York", "NY");
		sStatesOrProvinces.put("North Carolina", "NC");
		sStatesOrProvinces.put("North Dakota", "ND");
		sStatesOrProvinces.put("Ohio", "OH");
		sStatesOrProvinces.put("Oklahoma", "OK");
		sStatesOrProvinces.put("Ontario", "ON");
		sStatesOrProvinces.put("Oregon", "OR");
		sStatesOrProvinces.put("Pennsylvania", "PA");
		sStatesOrProvinces.put("Rhode Island", "RI");
		sStatesOrProvinces.put("South Carolina", "SC");
		sStatesOrProvinces.put("South Dakota", "SD");
		sStatesOrProvinces.put("Tennessee", "TN");
		sStatesOrProvinces.put("Texas", "TX");
		sStatesOrProvinces.put("Utah", "UT");
		sStatesOrProvinces.put("Vermont", "VT");
		sStatesOrProvinces.put("Virginia", "VA");
		sStatesOrProvinces.put("Washington", "WA");
		sStatesOrProvinces.put("West Virginia", "WV");
		sStatesOrProvinces.put("Wisconsin", "WI");
		sStatesOrProvinces.put("Wyoming", "WY");
		sStatesOrProvinces.put("Alberta", "AB");
		sStatesOrProvinces.put("British Columbia", "BC");
		sStatesOrProvinces.put("Manitoba", "MB");
		sStatesOrProvinces.put("New Brunswick", "NB");
		sStatesOrProvinces.put("Newfoundland-Labr", "NL");
		sStatesOrProvinces.put("Nova Scotia", "NS");
		sStatesOrProvinces.put("Ontario", "ON");
		sStatesOrProvinces.put("Prince Edward Island", "PE");
		sStatesOrProvinces.put("Quebec", "QC");
		sStatesOrProvinces.put("Saskatchewan", "SK");
	}

	/**Works with states and provinces for Canada and US.
	 * @param stateOrProvincename - the full state or province name
	 * @return 2-char state or province abbreviation - possibly null
	 */
	public static String toStateOrProvinceCode(String stateOrProvincename)
	{
		return sStatesOrProvinces.get(stateOrProvincename);
	}

	public static String[] getStateOrProvinceAbbreviations()
	{
		ArrayList<String> values = new ArrayList<>();
	   for(Map.Entry<String, String> entry : sStatesOrProvinces.entrySet())
	   {
		  values.add(entry.getValue() +" - "+ entry.getKey());
	   }

	   return values.toArray(new String[sStatesOrProvinces.size()]);
	}

	/**Tries to determine if a given string is a valid US or Canadian zip code
	 */
	public static String getCountryFromZipCode(String zip)
	{
		String country = null;
		if(zip != null)
		{
			//Given string passes for a 5-digit string and all digits are a number - then assume US Zip
			if(zip.length() == 5 && zip.matches("^\\d{5}$"))
			{
				country = "USA";
			}
			else //Check for a Canadian postal code
			{
				//The letters D, F, I, O, Q and U are not used anywhere
				//W and Z are not used in the first position
				String pattern = "^(?!.*[DFIOQU])[A-VXY][0-9][A-Z] ?[0-9][A-Z][0-9]$";
				Pattern pCode = Pattern.compile(pattern);
				Matcher matcher = pCode.matcher(zip);
				if(matcher.matches())
					country = "CAN";
			}
		}
		return country;
	}

	/**Will return true if the string is a valid abbreviation
	 */
	public static boolean validStateOrProvinceAbbreviation(String stateOrProvince)
	{
		return sStatesOrProvinces.containsValue(getStateOrProvinceAbbreviationFromString(stateOrProvince));
	}

	/**If we receive the full state or province name, we will lookup and return the 2-char abbreviation. If we receive only an abbreviation, we will return that.
	 * Unrecognized input of two or more characters gives empty-string; shorter input is returned with accents stripped.
	 */
	public static String getStateOrProvinceAbbreviationFromString(String text)
	{
		String abbr = "";
		if(text == null)
			return abbr;

		text = stripAccents(text);

		// Check for the full name of the state or province and return the abbreviation:
		if(sStatesOrProvinces.containsKey(text))
		{
			abbr = sStatesOrProvinces.get(text);
		}
		// Now check that the value of the string isn't one of the valid abbreviations...
		else if(sStatesOrProvinces.containsValue(text))
		{
			abbr = text;	// The given string is a valid abbreviation!
		}
		// What if the given 2-char string has more text after the abbreviation, separated by a space? Take just the abbreviation if it exists.
		else if(text.length() >= 2)
		{
			String beginning = text.substring(0, 2);
			if(sStatesOrProvinces.containsValue(beginning) && text.charAt(2) == ' ')
			{
				abbr = beginning;
			}
			else
			{
				// Try to match a case-insensitive value by title-casing the input...
				String titleCase = toTitleCase(text.toLowerCase());

				// Check the full name mapping again:
				if(sStatesOrProvinces.containsKey(titleCase))
					abbr = sStatesOrProvinces.get(titleCase);
			}
		}
		else
		{
			abbr = text;
		}
		return abbr;
	}

	/** Converts the first letter of each word in the string to an uppercase letter, and leaves the remainder of the string in lowercase.
	 * @param init - the string to be converted
	 * @return the converted string, or null
	 */
	private static String toTitleCase(String init)
	{
		if(init == null)
			return null;

		StringBuilder ret = new StringBuilder(init.length());

		for(String word : init.split(" "))
		{
			if(!word.isEmpty())
			{
				ret.append(word.substring(0, 1).toUpperCase());
				ret.append(word.substring(1).toLowerCase());
			}
			if(ret.length() != init.length())
				ret.append(" ");
		}
		return ret.toString();
	}

	private static String stripAccents(String s)
	{
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "").trim();
	}

}
