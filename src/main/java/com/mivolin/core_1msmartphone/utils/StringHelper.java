/*
 * Static, stateless string helpers: parsing and comparing dot-separated numeric strings, reading
 * leading digit, hex or text runs, checking and formatting decimal text, turning integers scaled
 * by 10, 100 or 1000 into decimal text, counting, sorting and joining words, and Base64 round
 * trips of UTF-8 text. The dotted-number methods work as a chain: getCountOfSubstringInString
 * sizes the loop, getPartOfString cuts out each part by index, and getPartOfStringInInt or
 * getPartOfStringInByte parse it, falling back to 0. Several helpers return "" or false instead of
 * throwing on bad input, and some log the exception through MivoLinLogWriter first.
 */
package com.mivolin.core_1msmartphone.utils;

import android.util.Base64;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {

	private static final String TAG_LOG = "cStringHelper ";

	/**
	 * Character sets meant for the chars argument of generateRandomString.
	 */
	public static final String NUMBERS_SYMBOLS = "0123456789";
	/**
	 * Only uppercase letters, matching the literals in getStartHex and isHexOnly, so lowercase hex
	 * digits count as non-hex there.
	 */
	public static final String HEX_SYMBOLS = "0123456789ABCDEF";
	public static final String NUMBERS_AND_ENGLISH_SYMBOLS = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";

	/**
	 * Degree sign followed by C, for temperature text.
	 */
	public static final String CELSIUM = "\u00b0C";

	/**
	 * Each of the length characters is drawn independently and uniformly from chars with a fresh
	 * java.util.Random, so repeats are possible. Length 0 gives "". A non-empty request with empty
	 * chars throws IllegalArgumentException from nextInt(0).
	 */
	public static String generateRandomString(int length, String chars)
	{
		Random rnd = new Random();

	    char[] buffer = new char[length];

	    for (int idx = 0; idx < buffer.length; ++idx)
	    {
	      buffer[idx] = chars.charAt(rnd.nextInt(chars.length()));
	    }
	    return new String(buffer);
	  }

	public static byte[] getByteArrayFromStringWithDivider(String str, String divider)
	{
			int i, b_len;
			int count = getCountOfSubstringInString(str, divider);
			b_len = count + 1;

			// выделяем память под бинарный массив
			byte[] data = new byte[b_len];

			// заполняем массив данными из строки
			for (i=0; i<b_len; i++)
			{
		  	data[i] = getPartOfStringInByte(str, i);
			}

			return data;
	}

	/**
	 * Compares the parts numerically from left to right and returns at the first part that
	 * differs, so "1.10" beats "1.9" because 10 > 9. A missing part reads as 0, so "1.2" and
	 * "1.2.0" are equal, and equal strings give false.
	 */
	public static boolean compareByPart_isFirstStringMoreThanSecondByOktant(String str1, String str2, String divider)
	{
		   // высчитываем количество октантов в обоих строках
	       int count1 = getCountOfSubstringInString(str1, divider);
	       int count2 = getCountOfSubstringInString(str2, divider);

	       // определяем, в какой из строк число октантов больше (количество октантов в строке = количество
	       // разделителей + 1),
	       // чтобы определить количество циклов в обеих строках
	       int len = count1 >= count2 ? count1 + 1 : count2 + 1;

	       // последовательно проверяем октанты в строках,
	       // октанты в строке расократываются без учета разделителей автоматически
	       for (int i = 0; i<len; i++)
	       {
	    	   int val1 = getPartOfStringInInt(str1, i);
			   int val2 = getPartOfStringInInt(str2, i);

			   if (val1>val2)
			   {
				   return true;
			   }
			   else
			   if (val1<val2)
			   {
				   return false;
			   }
	       }

	       // если ни разу значения не оказались различными за время цикла,
	       // значит, значения одинаковы, поэтому false
	       return false;
	}

	/**
	 * Counts non-overlapping matches because the search resumes just past each hit: "aaaa" with
	 * "aa" gives 2, and "aaa" with "aa" gives 1.
	 */
	private static int getCountOfSubstringInString(String str, String substr)
	{
	       int count = 0;
	       int curPos = 0;

	       // пока в строке находится разделитель
	       while (curPos != -1)
	       {
	             // получаем текущую позицию разделителя
	    	     curPos = str.indexOf(substr, curPos);

                 // если разделитель в строке обнаружен
	             if (curPos != -1)
	             {
	            	 // увеличиваем количество обнаруженных разделителей
		             count++;

		             // смещаем позицию поиска в строке
		             curPos += substr.length();
	             }
	       }

	       return count;
	}

	  /**
	   * Text that fails Integer.parseInt becomes 0. This includes "" for a part past the end and
	   * values beyond the int range, so a bad part and a literal "0" are not told apart.
	   */
	  private static int getPartOfStringInInt(String str, int order_num)
	  {
		  String temp_str = getPartOfString(str, order_num);

	      int ret_val;

		  try
		  {
			  ret_val = Integer.parseInt(temp_str);
		  }
		  catch (Exception e)
		  {
			  ret_val = 0;
		  }

		  return ret_val;
	  }


	  /**
	   * Parts in -128..255 are kept, so '200' becomes (byte) 200; other parts become 0.
	   */
	  private static byte getPartOfStringInByte(String str, int order_num)
	  {
		  String temp_str = getPartOfString(str, order_num);

		  byte ret_val;

		  try
		  {
			  int value = Integer.parseInt(temp_str);
			  // (byte) 200 is stored as -56, and getIpFromByteArray masks with 0xFF to read it
			  // back as 200; 256 or -129 fall to 0.
			  ret_val = value >= -128 && value <= 255 ? (byte) value : 0;
		  }
		  catch (Exception e)
		  {
			  ret_val = 0;
		  }

		  return ret_val;
	  }

	  /**
	   * Parts are always cut at "." here, whatever divider the callers counted with. For
	   * "10.20.30" and order 1, the text becomes "10.20.30.", one pass drops "10." to leave
	   * "20.30.", and the cut before the next dot returns "20".
	   */
	  private static String getPartOfString(String str, int order_num)
	  {
		  try
		  {
			  // The trailing dot gives the last part a closing dot, so the same cut works for
			  // every part.
			  String temp_str = str + ".";

			  // удаляем самую левую часть строки до требуемой подстроки
			  for (int i=0; i<order_num; i++)
			  {
			    temp_str = (temp_str.substring(temp_str.indexOf(".")+1, temp_str.length()));
			  }

			  // возвращаем результат
			  temp_str = temp_str.substring(0, temp_str.indexOf("."));

			  return temp_str;
		  }
		  catch (Exception e)
		  {
			  // Asking for a part past the end leaves no dot, so substring gets -1 and throws,
			  // which lands here as "".
			  return "";
		  }
	  }

	  /**
	   * Returns the characters before the first digit or underscore: "temp12_a" gives "temp", and
	   * text starting with a digit gives "".
	   */
	  public static String substringByNumberOrUnderline(String _str)
	  {
			int length = _str.length();

			String str_part = "";

			for (int i=0; i<length; i++)
			{
				String str = _str.substring(i, i+1);

				if  ("0123456789_".contains(str))
				{
					break;
				}
				else
				{
					str_part+=str;
				}
			}

			return str_part;
	  }

	  /**
	   * Returns everything before the first underscore, or the whole string when there is none:
	   * "abc_def" gives "abc".
	   */
	  public static String substringByUnderline(String _str)
	  {
			int length = _str.length();

			String str_part = "";

			for (int i=0; i<length; i++)
			{
				String str = _str.substring(i, i+1);

				if  (str.equals("_"))
				{
					break;
				}
				else
				{
					str_part+=str;
				}
			}

			return str_part;
	  }

	  /**
	   * When substr is absent, indexOf gives -1 and substring throws, so the method logs and
	   * returns "".
	   */
	  public static String getPartOfStringBeforeSubstring(String str, String substr)
	  {
		  try
		  {
		    return str.substring(0, str.indexOf(substr));
		  }
		  catch (Exception e)
		  {
			  MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPartOfStringBeforeSubstring() str = , substring = " + substr + ", Exception = " + e);
			  return "";
		  }
	  }

	  /**
	   * Skips exactly one character past where substr starts, so it fits one-character separators:
	   * "ab_cd" with "_" gives "cd". When substr is absent, indexOf gives -1 and the + 1 makes it
	   * 0, so the whole string comes back, unlike the Before variant, which gives "".
	   */
	  public static String getPartOfStringAfterSubstring(String str, String substr)
	  {
		  try
		  {
		      return str.substring(str.indexOf(substr)+1);
		  }
		  catch (Exception e)
		  {
			  MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPartOfStringAfterSubstring() str = , substring = " + substr + ", Exception = " + e);
			  return "";
		  }
	  }

	  public static String getPartOfStringBeforeUnderline(String str)
	  {
		  return getPartOfStringBeforeSubstring(str, "_");
	  }

	  public static String getPartOfStringAfterUnderline(String str)
	  {
		  return getPartOfStringAfterSubstring(str, "_");
	  }

	  /**
	   * Collects the leading run of ASCII digits: "123abc" gives "123", and "abc" gives "".
	   */
	  public static String getStartNumbers(String _str)
	  {
			int length = _str.length();

			String str_part = "";

			for (int i=0; i<length; i++)
			{
				String str = _str.substring(i, i+1);

				if  ("0123456789".contains(str))
				{
					str_part+=str;
				}
				else
				{
					break;
				}
			}

			return str_part;
	  }

	  /**
	   * The same scan for uppercase hex digits only: "1Fz" gives "1F", but "1f" stops after "1".
	   */
	  public static String getStartHex(String _str)
	  {
			int length = _str.length();

			String str_part = "";

			for (int i=0; i<length; i++)
			{
				String str = _str.substring(i, i+1);

				if  ("0123456789ABCDEF".contains(str))
				{
					str_part+=str;
				}
				else
				{
					break;
				}
			}

			return str_part;
	  }

	  /**
	   * An empty string has no character to fail on, so it returns true.
	   */
	  public static boolean isNumbersOnly(String _str)
	  {
			int length = _str.length();

			for (int i=0; i<length; i++)
			{
				String str = _str.substring(i, i+1);

				if  (!"0123456789".contains(str))
				{
					return false;
				}
			}

			return true;
	  }


	  /**
	   * Also true for "", and lowercase a-f are rejected.
	   */
	  public static boolean isHexOnly(String _str)
	  {
			int length = _str.length();

			for (int i=0; i<length; i++)
			{
				String str = _str.substring(i, i+1);

				if  (!"0123456789ABCDEF".contains(str))
				{
					return false;
				}
			}

			return true;
	  }

	  public static String getIpFromByteArray(byte[] ip)
	  {
		  try
		  {
			  String address = "";

			  for (int i=0; i<ip.length; i++)
			  {
				  // Every value appends at least one digit, so a non-empty address means a dot is
				  // needed before the next value.
				  if (!address.equals(""))
				  {
					 address+=".";
				  }

				  int val = (int)ip[i] & 0xFF;
		          address+=val;
			  }

			  return address;

		  }
		  catch (Exception e)
		  {
			  return "";
		  }
	  }

	  /**
	   * Optional minus, any digits, an optional dot and at most one digit after it. "-0.5", "12."
	   * and "" all match; "1.25" and "1e3" do not.
	   */
	  public static boolean isDoubleWithOnlyOneDecimalAfterPoint(String strNum)
	  {
		   Pattern p = Pattern.compile("^\\-?\\d*\\.?\\d?$");
		   Matcher m = p.matcher(strNum);

		   return m.matches();
	  }

	  /**
	   * The same pattern allowing up to two digits after the dot: "3.14" matches, but "3.141" does
	   * not.
	   */
	  public static boolean isDoubleWithOnlyTwoDecimalAfterPoint(String strNum)
	  {
		     Pattern p = Pattern.compile("^\\-?\\d*\\.?\\d?\\d?$");
		     Matcher m = p.matcher(strNum);

		     return m.matches();
	  }

	  /**
	   * Up to three digits after the dot: "2.718" matches, but "2.7182" does not.
	   */
	  public static boolean isDoubleWithOnlyThreeDecimalAfterPoint(String strNum)
	  {
		     Pattern p = Pattern.compile("^\\-?\\d*\\.?\\d?\\d?\\d?$");
		     Matcher m = p.matcher(strNum);

		     return m.matches();
	  }

	  /**
	   * Tries "prefix 1", "prefix 2" and so on, with a space before the number, and returns the
	   * first one not in the collection. Prefix "Room" with {"Room 1", "Room 3"} gives "Room 2".
	   */
	  public static String getNextDefaultTitle(String def_prefix, Collection<String> list_of_strings)
	  {
		   int index = 1;
		   String next_default_title = def_prefix + " " + index;

		   while (list_of_strings.contains(next_default_title))
		   {
				index++;
				next_default_title = def_prefix + " " + index;
		   }

		   return next_default_title;
	  }

	  /**
	   * Puts a dot before the last character of the decimal text: 123 gives "12.3", 5 gives "0.5",
	   * 0 gives "0.0", and -12 gives "-1.2".
	   */
	  public static String getValueAsStringOfLongDivided10(long number)
	  {
			String string_tmp = String.valueOf(number);
			String str_result;

			if (string_tmp.length()==0)
			{
			  str_result = "0.0";
			}
			else
			if (string_tmp.length()==1)
			{
			  str_result = "0." + string_tmp;
			}
			else
			{
				str_result = string_tmp.substring(0, string_tmp.length()-1) + "." + string_tmp.substring(string_tmp.length()-1);
			}

			return str_result;
	  }

	  /**
	   * The sign is split off before padding, so zeros go after it: 1234 gives "1.234", 12 gives
	   * "0.012", and -5 gives "-0.005". Working on the text avoids negating the number, so
	   * Long.MIN_VALUE also formats.
	   */
	  public static String getValueAsStringOfLongDivided1000(long number)
	  {
			String sign = number < 0 ? "-" : "";
			String string_tmp = number < 0 ? String.valueOf(number).substring(1) : String.valueOf(number);
			String str_result;

			if (string_tmp.length()==0)
			{
			  str_result = "0.000";
			}
			else
			if (string_tmp.length()==1)
			{
			  str_result = "0.00" + string_tmp ;
			}
			else
			if (string_tmp.length()==2)
			{
			  str_result = "0.0" + string_tmp ;
			}
			else
			if (string_tmp.length()==3)
			{
			  str_result = "0." + string_tmp;
			}
			else
			{
				str_result = string_tmp.substring(0, string_tmp.length()-3) + "." + string_tmp.substring(string_tmp.length()-3);
			}

			return sign + str_result;
	  }

	  /**
	   * Same as the long version, for int: 42 gives "4.2", and 7 gives "0.7".
	   */
	  public static String getValueAsStringOfIntDivided10(int number)
	  {
			String string_tmp = String.valueOf(number);
			String str_result;

			if (string_tmp.length()==0)
			{
			  str_result = "0.0";
			}
			else
			if (string_tmp.length()==1)
			{
			  str_result = "0." + string_tmp ;
			}
			else
			{
				str_result = string_tmp.substring(0, string_tmp.length()-1) + "." + string_tmp.substring(string_tmp.length()-1);
			}

			return str_result;
	  }

	  /**
	   * Two digits after the dot, with the sign handled separately: 12345 gives "123.45", 7 gives
	   * "0.07", and -150 gives "-1.50".
	   */
	  public static String getValueAsStringOfIntDivided100(int number)
	  {
			String sign = number < 0 ? "-" : "";
			String string_tmp = number < 0 ? String.valueOf(number).substring(1) : String.valueOf(number);
			String str_result;

			if (string_tmp.length()==0)
			{
			  str_result = "0.00";
			}
			else
			if (string_tmp.length()==1)
			{
			  str_result = "0.0" + string_tmp;
			}
			else
			if (string_tmp.length()==2)
			{
			  str_result = "0." + string_tmp;
			}
			else
			{
				str_result = string_tmp.substring(0, string_tmp.length()-2) + "." + string_tmp.substring(string_tmp.length()-2);
			}

			return sign + str_result;
	  }


	  /**
	   * Shifts the decimal point three places right on the text by dropping the dot and padding
	   * zeros. "1.5" has its dot at index 1 in length 3, so 4 - 2 = 2 zeros give "1500", and "12"
	   * gets three zeros, giving "12000". With three decimals no zeros are added ("1.234" gives
	   * "1234"), and leading zeros stay ("0.25" gives "0250").
	   */
	  public static String multiplyStringValue1000(String str)
	  {
          int dot_pos = str.indexOf(".");

          int count_to_add;

          if (dot_pos==-1)
          {
        	  count_to_add = 3;
          }
          else
          {
        	  count_to_add = 4 - (str.length() - dot_pos);
          }

          str = str.replace(".", "");

          for (int i = 0; i<count_to_add; i++)
          {
        	  str+="0";
          }

          return str;
	  }


	  /**
	   * Returns a new list and leaves the input as is; toLowerCase() uses the default locale.
	   */
	  public static ArrayList<String> stringsToLowerCase(ArrayList<String> list_strings)
	  {
		  ArrayList<String> list_strings_result = new ArrayList<String>();

		  for (String one_string : list_strings)
		  {
			  list_strings_result.add(one_string.toLowerCase());
		  }

		  return list_strings_result;
	  }

	  /**
	   * Picks the candidate whose first match starts earliest: "a cat and a dog" with {"dog",
	   * "cat"} gives "cat". On a tie, the candidate met first in iteration order stays because the
	   * test is strictly less. No match gives "", and an empty candidate matches at 0.
	   */
	  public static String getSubstringFromCollectionWhichIsFirstInStr(String str, Collection<String> list_substrings)
	  {
		  String substring_result = "";
		  int pos_min = Integer.MAX_VALUE;

		  for (String substring : list_substrings)
		  {
			  int pos = str.indexOf(substring);

			  if (   (pos>-1)
				  && (pos<pos_min)
				 )
			  {
				  pos_min = pos;
				  substring_result = substring;
			  }
		  }

		  return substring_result;
	  }

	  /**
	   * Wraps every string, so " " and "word" give " word ". The LinkedHashSet keeps first-seen
	   * order and drops duplicates.
	   */
	  public static LinkedHashSet<String> addSubstringAtStartAndAtEnd(String substring, Collection<String> list_str)
	  {
		  LinkedHashSet<String> list_substr = new LinkedHashSet<String>();

		  for (String str : list_str)
		  {
			  list_substr.add(substring + str + substring);
		  }

		  return list_substr;
	  }

	  /**
	   * Returns only the first run of digits: "abc12d34" gives "12", and no digits gives "".
	   */
	  public static String getFirstNumberDataFromString(String str)
	  {
		  String result_str = "";
		  boolean was_before = false;
		  boolean break_task = false;

		  for (int i=0; ((i<str.length()) && (!break_task)); i++)
		  {
			  Character ch = str.charAt(i);

			  if ("0123456789".indexOf(ch)>-1)
			  {
				  result_str+=ch;
				  was_before = true;
			  }
			  else
			  if (was_before)
			  {
				  // Stops only on a non-digit that follows digits, so leading non-digits are
				  // skipped.
				  break_task = true;
			  }
		  }

		  return result_str;
	  }

	  /**
	   * Repeatedly takes the entry with the most words out of a map and appends it, so the cost
	   * grows with the square of the input size. Because the map is keyed by string, duplicates
	   * come out once, and strings with equal counts come out in HashMap iteration order rather
	   * than input order.
	   */
	  public static ArrayList<String> sortByWordsCount_ManyWordsFirst(Collection<String> list_of_strings_with_words)
	  {
		  // получим коллекцию строк и количество слов в каждой из них
		  Map<String, Integer> collection = getWordsCountOfStrings(list_of_strings_with_words);

		  // создадим выходную коллекцию
		  ArrayList<String> list_of_strings_result = new ArrayList<String>();

		  // начнем присваивать строкам с наибольшим количеством слов наиболее высокий приоритет и
		  // переводить список в выходную коллекцию
		  while (collection.size()>0)
		  {
				  // Starting at -1 lets a string with zero words still be picked, so each pass
				  // removes an entry and the loop ends.
				  int max_count_of_words = -1;
				  String str_with_max_count_of_words = "";

				  // будем искать строку с наибольшим количеством слов
				  for (String str_candidate : collection.keySet())
  				  {
					     int count_of_words = collection.get(str_candidate);

					     // если текущий кандидат содержит большее количество слов, чем предыдущий,
					     // запоминаем это больше количество слов и строку с таким количеством слов
					     if (count_of_words>max_count_of_words)
					     {
					    	 max_count_of_words = count_of_words;
					    	 str_with_max_count_of_words = str_candidate;
					     }
  				  }

				  // записываем найденную строку в результирующую коллекцию
				  list_of_strings_result.add(str_with_max_count_of_words);

				  // удалим найденную строку из дальнейшего рассмотрения
				  collection.remove(str_with_max_count_of_words);
		  }

		  return list_of_strings_result;
	  }

	  /**
	   * Duplicate strings share one key, so the map can be smaller than the input.
	   */
	  public static Map<String, Integer> getWordsCountOfStrings(Collection<String> list_of_strings)
	  {
		  Map<String, Integer> map_of_strings_with_words_count = new HashMap<String, Integer>();

		  for (String one_string : list_of_strings)
		  {
			  map_of_strings_with_words_count.put(one_string, getCountWordOfString(one_string));
		  }

		  return map_of_strings_with_words_count;
	  }

	  /**
	   * The count is spaces plus one, so it is right only when the text reaching the count has
	   * single spaces between words: "a b c" has 2 spaces and gives 3.
	   */
	  public static int getCountWordOfString(String str)
	  {
	         // получим строку, в которой каждое слово отделено от другого не более чем одним пробелом
	         str = Converter.removeManySpacesAndSpacesBetweenWordAndNumber(str).trim();

	         // если в строке нет ни одного слова, возвращаем 0, иначе, считаем и возвращаем их количество
	         if (   (str.equals(""))
	        	 || (str.equals(" "))
	        	)
	         {
	             	return 0;
	         }
	         else
	         {
	                // рассчитываем количество слов по количеству пробелов в строке
	                int count_spaces = StringHelper.getCountMatches(str, " ");

	                return count_spaces + 1;
	         }
	  }

	  /**
	   * sub is compiled as a regular expression, so "." counts every character ("a.b" gives 3),
	   * and an invalid pattern throws PatternSyntaxException. Matches are counted without overlap.
	   */
	  public static int getCountMatches(String source, String sub)
	  {
	        Pattern p = Pattern.compile(sub);
	        Matcher m = p.matcher(source);

	        int count = 0;

	        while (m.find())
	        {
	              count++;
	        }

	        return count;
	  }

	  /**
	   * A plain character comparison, with null treated as no matches: "a.b" and '.' give 1.
	   */
	  public static int getCountMatchesSymbol(String source, char ch)
	  {
		  if (source==null)
		  {
			  return 0;
		  }
		  else
		  {
			   int count = 0;

		       for (int i=0; i<source.length(); i++)
		       {
		    	   if (source.charAt(i)==ch)
		    	   {
		    		   count++;
		    	   }
		       }

		       return count;
		  }
	  }

	  /**
	   * String.split drops trailing empty strings but keeps a leading one, so text starting with a
	   * space yields "" as the first word.
	   */
	  public static String[] getWords(String str)
	  {
	        str = Converter.removeManySpaces(str);
	        return str.split(" ");
	  }

	  /**
	   * separator is a regular expression, so "a.b" split by "." gives an empty array: every part
	   * is empty, and trailing empties are dropped.
	   */
	  public static String[] getSubstrings(String str, String separator)
	  {
		  return str.split(separator);
	  }

	  /**
	   * Arrays.asList is fixed-size, so copying into an ArrayList lets callers add and remove.
	   */
	  public static ArrayList<String> getSubstrings_ArrayList(String str, String separator)
	  {
		   String[] substrings = getSubstrings(str, separator);

		   return new ArrayList<String>(Arrays.asList(substrings));
	  }

	  /**
	   * Every word gets a leading space, so the result starts with one, and counts beyond the
	   * array are ignored: {"a", "b", "c"} with 2 gives " a b".
	   */
	  public static String getFirstWordsFromWordsArrayAsString(String[] words, int count_words)
	  {
		  String str_result = "";

	       for (int i=0; i<count_words; i++)
	       {
	    	   if (   (i<words.length) )
	    	   {
	    		   str_result+=" "+words[i];
	    	   }
	       }

	       return str_result;
	  }

	  /**
	   * "key=value" with "=" gives "value"; when substring is absent, the input comes back
	   * unchanged.
	   */
	  public static String removeFirstOccurrenceOfSubstringAndAllBeforeIt(String str, String substring)
	  {
	       int index = str.indexOf(substring);

	       if (index>=0)
	       {
	    	   str = str.substring(index + substring.length());
	       }

	       return str;
	  }

	  /**
	   * An empty string gives two spaces.
	   */
	  public static String setOnlyOneSpaceAtStartAndFinish(String str)
	  {
	       return " " + str.trim() + " ";
	  }

      // удаление первого слова из строки
      public static String removeFirstWord(String str)
      {
      	  // сразу добавим пробел в конце строки
      	  str+=" ";

          // теперь выделим слова в строке и отберем первое слово
          String[] words = StringHelper.getWords(str);
          // The space appended above lets a lone last word still match 'word '. The word is
          // quoted, so replaceFirst matches it literally. 'foo bar' gives ' bar'.
          String one_word = words[0];

          // удалим это слово из строки, заменив ему пробелом
          str = str.replaceFirst(Pattern.quote(one_word + " "), " ");

          // удалим последний пробел из строки
          if (str.length()>0)
          {
          	// Drops the space appended at the start, so a single word "foo" comes back as "".
          	str = str.substring(0, str.length() - 1);
          }

          return str;
      }

      /**
       * Each word is preceded by a space: {"a", "b"} gives " a b", and an empty collection gives
       * "".
       */
      public static String createStringByWords(Collection<String> list_of_words)
      {
    	  String result = "";

    	  for (String word : list_of_words)
    	  {
    		  result+=" "+word;
    	  }

    	  return result;
      }

  	/**
  	 * Puts the divider only between words: {"a", "b"} with ", " gives "a, b".
  	 */
  	public static String createStringByWordsWithDivider(Collection<String> list_of_words, String str_divider)
  	{
  	       String str = "";

  	       for (String one_word : list_of_words)
  	       {
  	    	 // The first word is detected by an empty result so far, so leading empty words add no
  	    	 // divider: {"", "a"} with "," gives "a".
  	    	 if (str.length() == 0)
  	         {
  	    	    str = "" + one_word;
  	         }
  	    	 else
  	    	 {
  	    		str+=str_divider + one_word;
  	    	 }
  	       }

  	       return str;
  	}

  	/**
  	 * Positions at or below 0 prepend. "abc", "X", 1 gives "aXbc", and a position past the end
  	 * throws StringIndexOutOfBoundsException.
  	 */
  	public static String insertSubstring(String str, String substring_result, int insert_pos)
  	{
  	     if (insert_pos<=0)
  	     {
  	    	 return substring_result + str;
  	     }
  	     else
  	     {
  	    	 return str.substring(0, insert_pos) + substring_result + str.substring(insert_pos);
  	     }
  	}

  	/**
  	 * The digit check rejects signs, so "-1" is false even when in range. "" passes that check but
  	 * fails parseInt, as do digit strings too large for int, and both give false. "42" with 0..100
  	 * is true.
  	 */
  	public static boolean isStrIsIntegerInRange(String str, int min_value, int max_value)
  	{
  			boolean is_integer = isNumbersOnly(str);

  			if (is_integer)
  			{
  			    try
  			    {
  				  int int_value = Integer.parseInt(str);

  				  // возвращаем результат
  				  return ((int_value >= min_value) && (int_value <= max_value));
  			    }
  			    catch (Exception e)
  			    {
  				  return false;
  			    }
  			}
  			else
  			{
  				return false;
  			}
  	}


    /**
     * The format check comes first, so "1.25" is false even in range. "", "-" and "." match the
     * pattern but fail parseDouble and give false, while "5." parses as 5.0.
     */
    public static boolean isDoubleWithOnlyOneDecimalAfterPointAndInRange(String str, double min_value, double max_value)
    {
			boolean is_only_one_decimal_after_point = isDoubleWithOnlyOneDecimalAfterPoint(str);

			if (is_only_one_decimal_after_point)
			{
			    try
			    {
				  double value = Double.parseDouble(str);

				  // возвращаем результат
				  return ((value >= min_value) && (value <= max_value));
			    }
			    catch (Exception e)
			    {
				  return false;
			    }
			}
			else
			{
				return false;
			}
	  }

  	/**
  	 * Validity is tested with Float.parseFloat; the text is then rounded and printed with exactly
  	 * decimal_count digits after a dot, and invalid text gives "".
  	 */
  	public static String formatDigitalString(String digital_string, int decimal_count)
  	{
  		if (isStringOfDecimalNumber(digital_string))
  		{
  			return formatDigitalString_FixedDigitsAfterDot(digital_string.replace(",", "."), decimal_count);
  		}
  		else
  		{
  			return "";
  		}
  	}

	  /**
	   * Форматирует строку с фиксированным количеством знаков после точки
	   *
	   * @param digital_string строковое значение
	   * @param decimal_count количество знаков после точки
	   * @return отформатированная строка
	   */
	  private static String formatDigitalString_FixedDigitsAfterDot(String digital_string, int decimal_count)
	  {
		  double double_value;

		  try
		  {
			  // проверяем число в виде строки на валидность
		      double_value = Double.parseDouble(digital_string);
		  }
		  catch (Exception e)
		  {
			  // если строка оказалась невалидной, возвращаем пустую строку
			  return "";
		  }

			// округляем число до требуемого количества знаков после запятой
		    double_value = NumberHelper.round(double_value, decimal_count);

			// возвращаем результат
		    DecimalFormat decimalFormat = new DecimalFormat("#.#");
		    // Equal minimum and maximum fix the digit count, so 1.5 with 2 gives "1.50", and with
		    // 0 no dot is written. The "#" integer pattern writes no leading zero for an integer
		    // part of 0.
		    decimalFormat.setMinimumFractionDigits(decimal_count);
		    decimalFormat.setMaximumFractionDigits(decimal_count);
		    // DecimalFormat uses the default locale's symbols, which may give a comma as the
		    // decimal separator, and the replace turns it into a dot.
		    String result = decimalFormat.format(double_value).replace(",", ".");

		    return result;
	  }

	  /**
	   * Float.parseFloat also accepts surrounding spaces, "NaN" and "Infinity". Only
	   * NumberFormatException is caught, so a null string throws NullPointerException to the
	   * caller.
	   */
	  private static boolean isStringOfDecimalNumber(String testedString)
	  {
	    try
	    {
	      Float.parseFloat(testedString);
	      return true;
	    }
	    catch (NumberFormatException nfe)
	    {
	      return false;
	    }
	  }

	/**
	 * divider serves as a regular expression both for splitting and for the final replaceFirst:
	 * "a;b;c" with ";" and positions 0 and 2 gives "c;b;a". Trailing empty parts vanish in the
	 * split, so "a;b;" comes back without its last divider.
	 */
	public static String swapSubstrings(String str, String divider, int pos1, int pos2)
	{
		  // разбиваем строку на массив строк
		  String[] substrings = getSubstrings(str, divider);

		  // меняем местами 2 строки в массиве строк
		  CollectionHelper.swapElements_String(substrings, pos1, pos2);

		  // создаем новую строку из элементов массивов и разделителей
		  String str_result = "";
		  // Each part is prefixed with the divider, and the first copy is removed afterwards.
		  for (String s: substrings)
		  {
			  str_result=str_result
		      .concat(divider)
		      .concat(s);
		  }

		  // для отсечения первого разделителя возвращаем новую строку, в которой первый разделитель заменен пустотой
		  return str_result.replaceFirst(divider, "");
	}


	  /**
	   * Inner quotes are not escaped, so a"b becomes "a"b".
	   */
	  public static ArrayList<String> addQuotes(Collection<String> col_strings)
	  {
		  ArrayList<String> list_with_quotes = new ArrayList<String>();

		  for (String one_string : col_strings)
		  {
			  list_with_quotes.add("\"" + one_string + "\"");
		  }

		  return list_with_quotes;
	  }

	  public static boolean isStrValueEqualsIntegerMinValueDecimalFormat(String value_as_string)
	  {
		  // Matches by prefix and exact length only. '-2.147483648E9' (14 chars) is
		  // Double.toString of Integer.MIN_VALUE and '-2147483648' (11 chars) its plain integer
		  // text; other text with the same prefix and length also matches.
		  return (   (value_as_string.indexOf("-2.147483")==0) && (value_as_string.length()==14) )
			   ||
			     (   (value_as_string.indexOf("-2147483")==0) && (value_as_string.length()==11) )
			   ;
	  }

  	  /**
  	   * Integer.parseInt also takes a leading "+", so "+7" is true. "256" is false, and
  	   * non-numeric text is logged and gives false.
  	   */
  	  public static boolean isValueOfByte_PositiveNumber(String value_str)
  	  {
  		   try
  		   {
  				  // определяем, является ли значение цифровым
  				  int value_int = Integer.parseInt(value_str);

  				  return ((value_int>=0) && (value_int<=255));
  		   }
  		   catch (Exception e)
  		   {
  			   MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isValueOfByte_PositiveNumber() Exception = " + e + ", value = " + value_str);
  			   return false;
  		   }
  	  }

  	/**
  	 * Base64.DEFAULT wraps output lines at 76 characters and ends with a newline; null gives "".
  	 */
  	public static String encodeBase64(String str)
	{
		if (str==null){ return ""; }

		try
		{
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT);
		}
		catch (Exception e)
		{
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encodeBase64() Exception = " + e);
		}

		return "";
	}

  	/**
  	 * Bytes are read as UTF-8. Malformed Base64 makes decode throw IllegalArgumentException, which
  	 * is logged and gives "".
  	 */
  	public static String decodeBase64(String str)
	{
		if (str==null){ return ""; }

		try
		{
		    byte[] data = android.util.Base64.decode(str, Base64.DEFAULT);
			return new String(data, "UTF-8");
		}
		catch (Exception e)
		{
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decodeBase64() Exception = " + e);
		}

		return "";
	}
}
