/*
 * Static helpers for an Android app. They cover typed reads from org.json objects with fallbacks
 * instead of exceptions, conversion of JSON arrays and objects into lists, pairs and sorted maps,
 * day-level calendar arithmetic, small string utilities, and I/O over streams, files and HTTP
 * URLs. Most helpers catch failures, print the stack trace and return a neutral value such as
 * null, an empty collection or a caller-supplied default, so callers must check results rather
 * than catch exceptions. The JSON collection readers share hasNonNull, and the two download paths
 * differ in how they follow redirects. AccentStripper is the only stateful part: a per-instance
 * cache over normalizeForSearch.
 */
package com.jalladex.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalladex.utils.tuple.Pair;

public class GeneralUtils {
   /**
    * Delegates to the calendar overload through a fresh GregorianCalendar in the default time
    * zone, so 15:30 local time becomes 00:00 local time of the same date.
    */
   public static long truncateToDay(final long tTimeInMillis) { // truncate to the beginning of the day
      final GregorianCalendar tCal = new GregorianCalendar();
      tCal.setTimeInMillis(tTimeInMillis);
      return truncateToDay(tCal);
   }

   public static @NonNull Boolean getBoolean(@NonNull final JSONObject tJsonObject, @NonNull final String tKey) throws JSONException {
      // Reading the raw value lets integers count as booleans: 1 gives true, 0 false, -5 true. A
      // string "true", a double 1.0 or a JSON null lands in the exception branch.
      final Object tObject = tJsonObject.get(tKey); // this instead of getBoolean handles both boolean and integer value
      if (tObject instanceof Boolean) {
         return (boolean)tObject;
      } else if (tObject instanceof Integer) {
         return ((int)tObject) != 0; // 0 => false ; anything else => true
      } else {
         throw new JSONException("The field \"" + tKey + "\" could not be read as a Boolean");
      }
   }

   /* Exclude null values for a key in order for the default value to be returned if none has been defined. */
   public static Boolean getBooleanOrDefault(final @NonNull JSONObject tJsonObject, final @NonNull String tKey, final Boolean tDefault) {
      try {
         // Every JSONException from getBoolean maps to tDefault, whether the key is missing, null
         // or of an unsupported type.
         return getBoolean(tJsonObject, tKey);
      } catch (final JSONException e) {
         return tDefault;
      }
   }

   public static Class<?> getFirstTypeArgument(final Class<?> pClass) {
      return getTypeArgument(pClass, 0);
   }

   public static Class<?> getTypeArgument(final Class<?> pClass, final int i) {
      // Needs pClass to directly extend a parameterized class with concrete arguments; for class
      // Foo extends Base<String>, index 0 gives String. A raw superclass, a type-variable argument
      // or an out-of-range i throws at runtime.
      return (Class<?>)((ParameterizedType) pClass.getGenericSuperclass()).getActualTypeArguments()[i];
   }

   public static @NonNull Double getDoubleOrDefault(final @NonNull JSONObject tJsonObject, final @NonNull String tKey, final @NonNull Double tDefault) {
      try {
         // A missing key, a JSON null or a non-numeric value all yield tDefault.
         return tJsonObject.getDouble(tKey);
      } catch (final JSONException e) {
         return tDefault;
      }
   }

   public static Integer getIntOrDefault(final @NonNull JSONObject tJsonObject, final @NonNull String tKey, final Integer tDefault) {
      try {
         // org.json narrows a stored double to an int, so 3.9 reads as 3 rather than falling back
         // to tDefault.
         return tJsonObject.getInt(tKey);
      } catch (final JSONException e) {
         return tDefault;
      }
   }

   public static Long getLongOrDefault(final @NonNull JSONObject tJsonObject, final @NonNull String tKey, final Long tDefault) {
      try {
         return tJsonObject.getLong(tKey);
      } catch (final JSONException e) {
         return tDefault;
      }
   }

   public static String getDefaultLanguage() { // return something like en or fr (lowercase ISO language code). The "locale" is for example en_US
      try {
         // Any failure, even an Error, falls back to English instead of propagating.
         return Locale.getDefault().getLanguage();
      } catch (final Throwable pThrowable) {
         pThrowable.printStackTrace();
         return "en"; // fallback is English
      }
   }

   /**
    * Zeros go before the whole text, sign included: padLeft(7, 3) gives "007", padLeft(-5, 3)
    * gives "0-5", and padLeft(1234, 2) stays "1234".
    */
   public static String padLeft(final int tValue, final int tDesiredLength) { // pad with leading zeros up to tDesiredLength chars
      final StringBuilder sb = new StringBuilder(Integer.toString(tValue));
      while (sb.length() < tDesiredLength) {
         sb.insert(0, "0");
      }
      return sb.toString();
   }

   public static boolean isEmpty(final String tStr) {
      // Only null and "" count as empty; whitespace such as " " does not, which is what isBlank
      // adds.
      return tStr == null || "".equals(tStr);
   }

   public static boolean isBlank(final @Nullable String string) {
      // trim removes all characters up to U+0020, so a whitespace-only string is blank.
      return string == null || isEmpty(string.trim());
   }

   public static String md5(final String tInput) {
      // Null input gives "", the same value as the failure path, so the two cases look alike to
      // the caller.
      if (tInput == null) return "";
      try {
         final MessageDigest md = MessageDigest.getInstance("MD5");
         final byte[] array = md.digest(tInput.getBytes("UTF-8"));
         final StringBuilder sb = new StringBuilder(array.length * 2);
         for (byte anArray : array) {
            // Masking with 0xff turns the signed byte into 0..255 so %02x prints exactly two
            // digits; byte -1 becomes "ff". The 16-byte digest yields 32 characters.
            sb.append(String.format("%02x", anArray & 0xff));
         }
         return sb.toString();
      } catch (final NoSuchAlgorithmException | UnsupportedEncodingException e) {
         return "";
      }
   }

   public static String readFile(final File tFile) throws IOException {
      // The stream opened here is closed by readStream's finally block.
      return readStream(new FileInputStream(tFile));
   }

   public static String readStream(final InputStream tIs) throws IOException {
      final StringBuilder sb = new StringBuilder();
      // Without an explicit charset the reader decodes with the platform default charset.
      final BufferedReader br = new BufferedReader(new InputStreamReader(tIs));

      try {
         String line = br.readLine();
         // A newline goes only between lines, so the trailing newline is dropped and "\r\n"
         // becomes "\n": "a\r\nb\n" yields "a\nb".
         while (line != null) {
            sb.append(line);
            line = br.readLine();
            if (line != null) {
               sb.append("\n");
            }
         }
      } finally {
         // Closing the reader closes tIs too, so the caller hands over ownership of the stream.
         br.close();
      }
      return sb.toString();
   }

   /**
    * Catches every Throwable, Errors included, and only prints it.
    */
   public static void closeQuietly(final Closeable tCloseable) {
      if (tCloseable == null) return;
      try {
         tCloseable.close();
      } catch (final Throwable t) {
         t.printStackTrace();
      }
   }

   /**
    * Returns null on any failure; a reachable but empty resource gives a zero-length array
    * instead.
    */
   public static byte[] downloadBytes(final String tUrl) {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      InputStream is = null;
      try {
         is = (InputStream)new URL(tUrl).getContent();
         final byte[] data = new byte[2048];
         int nRead;
         // Copies in 2 KB chunks until read reports end of stream with -1.
         while ((nRead = is.read(data)) != -1) {
            baos.write(data, 0, nRead);
         }
         return baos.toByteArray();
      } catch (final Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         if (is != null) {
            try {
               is.close();
            } catch (final IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   public static File downloadToFile(final String tUrl, final String tDestinationPath) { // file will be null if failed
      // failed stays true until the copy loop completes; created records whether this call made
      // the file, so cleanup deletes only a file it created.
      boolean failed = true;
      boolean created = false;
      final File file = new File(tDestinationPath);
      InputStream in = null;
      FileOutputStream fos = null;
      try {
         in = openFollowingRedirects(tUrl);
         // The finally block still runs on this return, but with created false nothing is deleted,
         // and null is returned.
         if (in == null) return null;

         // createNewFile returns false when the path already exists, so an existing file is never
         // overwritten; the thrown exception is caught below and the method returns null.
         if (!file.createNewFile()) {
            throw new RuntimeException("Could not create file: " + file.getAbsolutePath());
         }
         created = true;
         fos = new FileOutputStream(file);

         final byte[] buff = new byte[2048];
         int read = 0;
         while ((read = in.read(buff)) != -1) {
            fos.write(buff, 0, read);
         }
         failed = false;

      } catch (final Throwable pThrowable) {
         pThrowable.printStackTrace();
      } finally {
         if (in != null) {
            try { in.close(); } catch (final Throwable t) { t.printStackTrace();}
            if (fos != null) {
               try { fos.close(); } catch (final Throwable t) { t.printStackTrace();}
            }
         }
         // On failure any partially written file is removed, so a non-null result always points to
         // a fully copied download.
         if (failed) {
            try {
               if (created && !file.delete()) {
                  throw new RuntimeException("Could not delete file: " + file.getAbsolutePath());
               }
            } catch (final Throwable t) {
               t.printStackTrace();
            }
            return null;
         }
      }
      return file;
   }

   private static @Nullable InputStream openFollowingRedirects(final @Nullable String tUrl) throws IOException { // can return null if unable to download
      if (isEmpty(tUrl)) return null;
      URL url = new URL(tUrl);
      // The loop has no hop limit; it ends only when a status other than 301 or 302 arrives or an
      // exception escapes to the caller.
      while (true) {
         final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
         connection.setInstanceFollowRedirects(true); // not allowing to cross Http/Https barrier even if the stream can follow redirects
         final int status = connection.getResponseCode();
         // Only 301 and 302 are followed by hand; every other status goes to getContent, which
         // throws IOException for error statuses.
         if (status != HttpURLConnection.HTTP_MOVED_TEMP && status != HttpURLConnection.HTTP_MOVED_PERM) {
            return (InputStream)connection.getContent();
         }
         // The Location header is resolved as given against the current URL, so a
         // relative location such as "/a/b" keeps the host of the URL that answered.
         final String location = connection.getHeaderField("Location");
         // The current URL is copied into a separate base before the reassignment on the next
         // line.
         final URL base = new URL(url.toString());
         url = new URL(base, location);
      }
   }

   /**
    * With a limit of one, the loop stops after the first lookup: it returns the Location of
    * pStartUrl, or pStartUrl itself when there is no redirect or the request fails.
    */
   public static String resolveRedirect(final String pStartUrl) {
      return resolveRedirects(pStartUrl, 1);
   }

   private static String resolveRedirects(final String pStartUrl, int pMaxTimes) {
      String url = pStartUrl;
      int nbTimes = 0;
      while (true) {
         // Trace with limit 2 where A redirects to B and B to C: the first pass gets B with
         // nbTimes 1 and continues; the second gets C with nbTimes 2 and returns C. A relative
         // Location is returned as given, unresolved.
         String nextUrl = getRedirectLocation(url);
         nextUrl = (nextUrl == null) ? url : nextUrl; // no redirect (or error) => keep the current url
         nbTimes++;
         if (nextUrl == null || nextUrl.equals(url) || (nbTimes >= pMaxTimes)) return nextUrl;
         url = nextUrl;
      }
   }

   private static String getRedirectLocation(final String tUrl) {
      try {
         final HttpURLConnection connection = (HttpURLConnection)new URL(tUrl).openConnection();
         // Disabling automatic following keeps the 3xx response, and its Location header, visible
         // to this code.
         connection.setInstanceFollowRedirects(false);
         connection.connect();
         // Asking for the status forces the response headers to be read before the header lookup;
         // its value is not needed.
         connection.getResponseCode();
         return connection.getHeaderField("Location");
      } catch (final Throwable pThrowable) {
         pThrowable.printStackTrace();
         return null;
      }
   }

   public static Properties parseProperties(final String tString) {
      final Properties props = new Properties();
      try {
         props.load(new ByteArrayInputStream(tString.getBytes()));
      } catch (final java.io.IOException e) {
         e.printStackTrace();
      }
      return props;
   }

   public static void waitQuietly(final Object tObject) {
      try {
         // The caller must hold tObject's monitor, or Object.wait throws
         // IllegalMonitorStateException, which is not caught. An interrupt ends the wait, and
         // catching it clears the thread's interrupted status.
         tObject.wait();
      } catch (final InterruptedException pInterruptedException) {
         pInterruptedException.printStackTrace();
      }
   }

   public static void waitQuietly(final Object tObject, final long tTimeoutMillis) {
      try {
         // Per Object.wait, a timeout of 0 waits with no limit; the call can also return early on
         // notify or a spurious wakeup.
         tObject.wait(tTimeoutMillis);
      } catch (final InterruptedException pInterruptedException) {
         pInterruptedException.printStackTrace();
      }
   }

   public static GregorianCalendar toCalendar(final long tTimeInMillis) {
      // Uses the default time zone and locale, so field reads on the result are local.
      final GregorianCalendar cal = new GregorianCalendar();
      cal.setTimeInMillis(tTimeInMillis);
      return cal;
   }

   public static long truncateToDay(final @NonNull GregorianCalendar tCal) { // truncate to the beginning of the day
      // The date fields are read first because clear() wipes every field; after setting only year,
      // month and day, hour, minute, second and millisecond stay zero. tCal itself is left at that
      // midnight.
      final int tYear = tCal.get(Calendar.YEAR);
      final int tMonth = tCal.get(Calendar.MONTH);
      final int tDay = tCal.get(Calendar.DATE);

      tCal.clear();

      tCal.set(Calendar.YEAR, tYear);
      tCal.set(Calendar.MONTH, tMonth);
      tCal.set(Calendar.DATE, tDay);
      // rest is blank by default

      return tCal.getTimeInMillis();
   }

   public static @NonNull String propertiesToString(final Properties tProps) {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
         // store writes a comment line and a timestamp line before the entries, so two calls on
         // equal properties can give different text.
         tProps.store(baos, "");
      } catch (final IOException e) {
         e.printStackTrace();
      }
      return new String(baos.toByteArray());
   }

   public static void writeFile(final String tFileLocation, final byte[] tBytes) throws IOException { // can throw IOException
      FileOutputStream fos = null;
      try {
         // FileOutputStream truncates an existing file, so the bytes replace its previous
         // contents.
         fos = new FileOutputStream(new File(tFileLocation));
         fos.write(tBytes);
      } finally {
         if (fos != null) { fos.close(); }
      }

   }

   public static boolean doubleLenientEquals(final double tDouble1, final double tDouble2, final int tFloatingDigits) { // use _floatingDigits floating digits in the comparison
      if (tFloatingDigits < 0) throw new RuntimeException("isDoubleLenientEqual - _floatingDigits cannot be negative");
      // Both values are scaled and rounded to whole units of 10^-digits, then compared. With 2
      // digits, 1.234 and 1.2349 both become 123 and are equal; with 3 digits they become 1234 and
      // 1235 and differ; 1.004 and 1.006 round to 100 and 101 and differ at 2 digits.
      final double multiplier = Math.pow(10, tFloatingDigits);
      final long double1Multip = Math.round(tDouble1 * multiplier);
      final long double2Multip = Math.round(tDouble2 * multiplier);
      return double1Multip == double2Multip;
   }

   public static String getStringOrDefault(final @NonNull JSONObject tJsonObject, final @NonNull String tKey, final String tDefault) {
      try {
         // Only a JSONException yields tDefault; otherwise the stored value is returned.
         return tJsonObject.getString(tKey);
      } catch (final JSONException e) {
         return tDefault;
      }
   }

   public static @Nullable String getStringOrNull(final @NonNull JSONObject tJsonObject, final @NonNull String tKey) {
      // Passing null as the default makes any read failure return null.
      return getStringOrDefault(tJsonObject, tKey, null);
   }

   public static @Nullable JSONObject getJSONObjectOrNull(final @NonNull JSONObject tJsonObject, final @NonNull String tKey) {
      try {
         // Null when the key is missing or its value is not a JSON object.
         return tJsonObject.getJSONObject(tKey);
      } catch (final JSONException e) {
         return null;
      }
   }

   /**
    * Exclude null values for a key in order for the default value to be returned if none has been defined
    */
   public static @Nullable Integer getIntOrNull(final @NonNull JSONObject jMap, final @NonNull String key) {
      // Delegates with a null default, so a missing, null or non-integer value returns null.
      return getIntOrDefault(jMap, key, null);
   }

   /**
    * Exclude null values for a key in order for the default value to be returned if none has been defined
    */
   public static @Nullable Boolean getBooleanOrNull(final @NonNull JSONObject jMap, final @NonNull String key) {
      // Delegates with a null default, so values of 0 and 1 are still accepted through
      // getBoolean's integer handling.
      return getBooleanOrDefault(jMap, key, null);
   }

   public static String ellipsize(final String tStringRef, final @Nullable Integer tMaxLength) {
      // A null limit returns the input as is, even when the input is null.
      if (tMaxLength == null) return tStringRef;
      if (isEmpty(tStringRef) || tMaxLength < 1) return "…";
      // The ellipsis is added after tMaxLength characters, so the result can be one longer than
      // the limit: ("Hello", 3) gives "Hel…", four characters.
      return (tStringRef.length() <= tMaxLength) ? tStringRef : (tStringRef.substring(0, tMaxLength) + "…"); // careful... the ... is one character
   }

   public static TimeZone getUtcTimeZone() {
      return TimeZone.getTimeZone("UTC");
   }

   public static void sleep(final long tTimeMillis) {
      try {
         // An interrupt ends the sleep early and is only printed.
         Thread.sleep(tTimeMillis);
      } catch (final InterruptedException pInterruptedException) {
         pInterruptedException.printStackTrace();
      }
   }

   public static String truncate(final String tStr, final int tLength) {
      if (tStr == null) return null;
      // A negative tLength makes any non-null input take the substring branch, which throws
      // StringIndexOutOfBoundsException.
      return tStr.length() > tLength ? tStr.substring(0, tLength) : tStr;
   }

   public static int compareStrings(final @Nullable String tStr1, final @Nullable String tStr2) {
      // Identity covers two nulls; a single null sorts first.
      if (tStr1 == tStr2) return 0;
      if (tStr1 == null) return -1;
      if (tStr2 == null) return 1;
      // Case-insensitive order decides first: "apple" precedes "Banana" even though 'a' follows
      // 'B' in raw code order. Only ties such as "abc" and "ABC" fall through to compareTo, where
      // uppercase sorts first.
      final int compareIgnoreCase = tStr1.compareToIgnoreCase(tStr2);
      if (compareIgnoreCase != 0) return compareIgnoreCase; // not equal => same sign
      return tStr1.compareTo(tStr2); // ignoring cases equal => select based on cases
   }

   public static boolean isEmail(final String tEmail) {
      return ((tEmail != null) && (tEmail.length() > 2) && tEmail.matches(".+@.+\\..+"));
   }

   public static String formatMonthYear(final GregorianCalendar tCal) {
      // The month index 0 to 11 selects a name from the default locale. Only the first character
      // is uppercased, so a lowercase locale name such as "janvier" becomes "Janvier".
      final String userFriendlyDate = new DateFormatSymbols().getMonths()[tCal.get(Calendar.MONTH)] + " " + tCal.get(Calendar.YEAR);
      return GeneralUtils.toUpperCase(userFriendlyDate.substring(0, 1)) + userFriendlyDate.substring(1);
   }

   public static String youtubeThumbnailUrl(final String tUrl) {
      // The greedy pattern removes everything from "http" through the last '=', so a watch URL
      // whose last query value is the video id reduces to that id. Input with no '=' after "http"
      // is left whole.
      return "http://img.youtube.com/vi/" + tUrl.replaceAll("http.*=", "") + "/0.jpg"; // default thumbnail
   }

   public static List<Integer> toIntegerList(final JSONArray tJsonArrayArg) throws JSONException {
      final List<Integer> list = new ArrayList<>();
      // The first element that cannot convert throws, and the partly built list is discarded.
      for (int i = 0; i < tJsonArrayArg.length(); i++) {
         list.add(tJsonArrayArg.getInt(i));
      }
      return list;
   }

   public static List<String> toStringList(final JSONArray tJsonArrayArg) throws JSONException {
      final List<String> list = new ArrayList<>();
      for (int i = 0; i < tJsonArrayArg.length(); i++) {
         list.add(tJsonArrayArg.getString(i));
      }
      return list;
   }

   public static List<String> getStringList(final @NonNull JSONObject tJsonObject, final @NonNull String tKey) throws JSONException {
      // hasNonNull makes a missing key and a JSON null both yield an empty list; a present value
      // that is not an array still throws.
      if (!hasNonNull(tJsonObject, tKey)) return new ArrayList<>();
      return toStringList((tJsonObject.getJSONArray(tKey)));
   }

   public static List<Integer> getIntList(final @NonNull JSONObject tJsonObject, final @NonNull String tKey) throws JSONException {
      if (!hasNonNull(tJsonObject, tKey)) return new ArrayList<>();
      return toIntegerList((tJsonObject.getJSONArray(tKey)));
   }

   public static boolean hasNonNull(final @NonNull JSONObject tJsonObject, final @NonNull String tKey) {
      // has alone would be true for an explicit JSON null, which isNull catches.
      return tJsonObject.has(tKey) && !tJsonObject.isNull(tKey);
   }

   public static List<Pair<String, Integer>> getStringIntPairs(final @NonNull JSONObject tJsonObject, final @NonNull String tKey) throws JSONException {
      if (!hasNonNull(tJsonObject, tKey)) return new ArrayList<>();
      final JSONArray jArray = tJsonObject.getJSONArray(tKey);

      final List<Pair<String, Integer>> list = new ArrayList<>();
      // Each element must be an array starting with a string and an int: [["a",1],["b",2]] gives
      // (a,1),(b,2). Extra entries are ignored, and a shorter element throws.
      for (int i = 0; i < jArray.length(); i++) {
         final JSONArray currJArray = jArray.getJSONArray(i);
         list.add(new Pair<>(currJArray.getString(0), currJArray.getInt(1)));
      }
      return list;
   }

   public static List<Pair<String, String>> getStringPairs(final @NonNull JSONObject tJsonObject, final @NonNull String tKey) throws JSONException {
      if (!hasNonNull(tJsonObject, tKey)) return new ArrayList<>();
      final JSONArray jArray = tJsonObject.getJSONArray(tKey);

      final List<Pair<String, String>> list = new ArrayList<>();
      for (int i = 0; i < jArray.length(); i++) {
         final JSONArray currJArray = jArray.getJSONArray(i);
         // Same shape as getStringIntPairs, with the second entry read as a string.
         list.add(new Pair<>(currJArray.getString(0), currJArray.getString(1)));
      }
      return list;
   }

   public static Map<String, String> getStringMap(final @NonNull JSONObject tJsonObject, final @NonNull String tKey) throws JSONException {
      // A TreeMap makes iteration sorted by key whatever order keys() yields, and the empty result
      // is returned as is for a missing or null key.
      final Map<String, String> result = new TreeMap<>(); // sorted by key
      if (!hasNonNull(tJsonObject, tKey)) return result;
      final JSONObject mapAsJson = tJsonObject.getJSONObject(tKey);
      final Iterator<?> nameIter = mapAsJson.keys();
      while (nameIter.hasNext()) {
         // keys() is declared with a raw Iterator here, so each name is cast back to String.
         final String currKey = (String)nameIter.next();
         result.put(currKey, mapAsJson.getString(currKey));
      }
      return result;
   }

   public static @NonNull <T> String join(final Collection<T> tList, final String tSeparator) {
      final StringBuilder sb = new StringBuilder();
      if (tList == null || tList.isEmpty()) return "";

      final Iterator<T> iter = tList.iterator();
      if (!iter.hasNext()) return "";
      // The first element goes through append(Object), so a null there prints "null"; later
      // elements call toString, so a null after the first throws. Joining 1, 2, 3 with "-" gives
      // "1-2-3".
      sb.append(iter.next());
      while (iter.hasNext()) {
         final T next = iter.next();
         sb.append(tSeparator);
         sb.append(next.toString());
      }
      return sb.toString();
   }

   public static @NonNull <T> String join(final Collection<T> tList) {
      return join(tList, ",");
   }

   public static <T> String join(final T[] pElements) {
      final List<T> pElementList = new ArrayList<>();
      // The array is copied into a list so the comma join applies: {"a","b"} gives "a,b".
      Collections.addAll(pElementList, pElements);
      return join(pElementList);
   }

   public static boolean equalsNullSafe(final @Nullable Object o1, final @Nullable Object o2) {
      // The identity check covers two nulls, and only non-null pairs reach equals.
      return o1 == o2 || (o1 != null && o2 != null && o1.equals(o2));
   }

   public static boolean equalsElementwise(final @Nullable Collection o1, final @Nullable Collection o2) {
      if (o1 == o2) {
         return true;
      } else if (o1 == null || o2 == null) {
         return false;
      } else if (o1.size() != o2.size()) {
         return false;
      }
      final Iterator iter1 = o1.iterator();
      final Iterator iter2 = o2.iterator();
      // Elements are paired in iteration order, so lists [1,2] and [2,1] are unequal.
      while (iter1.hasNext()) {
         if (!equalsNullSafe(iter1.next(), iter2.next())) return false;
      }
      return true;
   }

   /**
    * "a,b,c" -> ["a","b","c"]
    */
   public static List<String> splitToList(final String tStringList) {
      final List<String> result = new ArrayList<>();
      if (tStringList == null || "".equals(tStringList)) return result;
      try {
         // split drops trailing empty strings and does no trimming: "a,b," gives [a,b], ",a" gives
         // ["", "a"], and " a" keeps its space.
         Collections.addAll(result, tStringList.split(","));
      } catch (final Throwable pThrowable) {
         pThrowable.printStackTrace();
      }
      return result;
   }

   public static String toLowerCase(final String pString) {
      // The default locale drives case rules; under a Turkish locale "I" lowercases to a dotless
      // ı. Null input throws.
      return pString.toLowerCase(Locale.getDefault());
   }

   public static String toUpperCase(final String pString) {
      return pString.toUpperCase(Locale.getDefault());
   }

   public static int nextDayOfWeek(final int pCurrentDayOfWeek) {
      final GregorianCalendar c = new GregorianCalendar();
      // The calendar starts at the current date, and adding one DAY_OF_WEEK moves a day ahead,
      // which wraps the week: SATURDAY (7) gives SUNDAY (1).
      c.set(GregorianCalendar.DAY_OF_WEEK, pCurrentDayOfWeek);
      c.add(GregorianCalendar.DAY_OF_WEEK, 1);
      return c.get(GregorianCalendar.DAY_OF_WEEK);
   }

   public static int previousDayOfWeek(final int pCurrentDayOfWeek) {
      final GregorianCalendar c = new GregorianCalendar();
      // Wraps the other way: SUNDAY (1) gives SATURDAY (7).
      c.set(GregorianCalendar.DAY_OF_WEEK, pCurrentDayOfWeek);
      c.add(GregorianCalendar.DAY_OF_WEEK, -1);
      return c.get(GregorianCalendar.DAY_OF_WEEK);
   }

   public static int toMondayBasedIndex(final int pDayOfWeek) { // Returns MAX_INT if illegal parameter is passed
      // Calendar numbers weekdays from SUNDAY = 1; this mapping puts Monday at 0 and Sunday at 6,
      // so Calendar.SUNDAY gives 6.
      switch (pDayOfWeek) {
         case Calendar.MONDAY: return 0;
         case Calendar.TUESDAY: return 1;
         case Calendar.WEDNESDAY: return 2;
         case Calendar.THURSDAY: return 3;
         case Calendar.FRIDAY: return 4;
         case Calendar.SATURDAY: return 5;
         case Calendar.SUNDAY: return 6;
         default: return Integer.MAX_VALUE;
      }
   }

   public static @Nullable Long parseLongOrNull(final @Nullable String tRef) {
      try {
         // Null, empty, spaced or out-of-range text throws inside parseLong and is turned into
         // null; "+12" parses to 12.
         return Long.parseLong(tRef);
      } catch (final Throwable pThrowable) {
         return null;
      }
   }

   public static long timeOfDaySeconds(final long pMillisecondsSinceEpoch) {
      final GregorianCalendar cal = new GregorianCalendar();
      cal.setTimeInMillis(pMillisecondsSinceEpoch);
      // Seconds and milliseconds are dropped and the default time zone applies: 14:35:50 local
      // gives 14*3600 + 35*60 = 52500.
      return cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60;
   }

   public static @Nullable <S, D> List<D> castList(final @Nullable List<S> pSrcColl) {
      if (pSrcColl == null) {
         return null;
      }

      final List<D> resultList = new ArrayList<>();
      for (final S item : pSrcColl) {
         // The cast is unchecked under erasure, so no element is checked here; a wrong D shows up
         // later as a ClassCastException where an element is read.
         resultList.add((D)item);
      }
      return resultList;
   }

   public static int hashInt(final int pValue) {
      // Integer's hash code is the value itself, so the result equals pValue.
      return Integer.valueOf(pValue).hashCode();
   }

   public static @Nullable byte[] getUtf8Bytes(final @Nullable String pString) {
      if (pString == null) return null;
      try {
         return pString.getBytes("UTF-8");
      } catch (final UnsupportedEncodingException pUnsupportedEncodingException) {
         pUnsupportedEncodingException.printStackTrace(); /* should never happen */
         return null;
      }
   }

   public static int[] toIntArray(final @NonNull List<Integer> list) {
      final int[] array = new int[list.size()];
      for (int i = 0; i < list.size(); i++) {
         // Unboxing a null element throws NullPointerException.
         array[i] = list.get(i);
      }
      return array;
   }

   public static String normalizeForSearch(final @Nullable String pStringRef) { // lowercase and strip diacritics
      if (pStringRef == null) return null;
      final String result = toLowerCase(pStringRef);
      // NFD splits each accented letter into its base letter plus combining marks, and the pattern
      // removes the marks: "Éclair" becomes "eclair". The pattern is compiled on every call.
      return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(Normalizer.normalize(result, Normalizer.Form.NFD)).replaceAll("");
   }

   public static class AccentStripper {
      /**
       * A plain HashMap with no synchronization, holding every distinct input seen by this
       * instance for its lifetime.
       */
      private final Map<String, String> cache = new HashMap<>();

      public String stripAccents(final @Nullable String pStringRef) {
         if (pStringRef == null) return null;
         // The empty string is returned before the cache lookup, so it is never stored.
         if ("".equals(pStringRef)) return "";
         String normalized = cache.get(pStringRef);
         // A null lookup means not yet cached, because normalizeForSearch returns non-null for
         // non-null input.
         if (normalized == null) {
            normalized = normalizeForSearch(pStringRef);
            cache.put(pStringRef, normalized);
         }
         return normalized;
      }
   }

   public static <T> int compareNullSafe(final Comparable<T> pAObj, final T pBObj) {
      // As in compareStrings, a null sorts before any non-null value.
      if (pAObj == pBObj) return 0;
      if (pAObj == null) return -1;
      if (pBObj == null) return 1;
      return pAObj.compareTo(pBObj);
   }

   public static int nullSafeHash(final Object pObj) {
      // Gives 0 for null, matching safeHashCode for strings.
      if (pObj == null) return 0;
      return pObj.hashCode();
   }

   public static int safeHashCode(final @Nullable String pString) {
      if (pString == null) return 0;
      return pString.hashCode();
   }


   public static @NonNull List<Integer> parseIntList(final String tIntList) {
      final List<Integer> result = new ArrayList<>();
      if (isEmpty(tIntList)) return result;
      try {
         final String[] splittedArr = tIntList.split(",");
         for (final String curr : splittedArr) {
            // The first bad token stops the loop, and the catch returns the values parsed so far:
            // "1,2,x" gives [1,2], and " 3" fails because valueOf does not trim.
            result.add(Integer.valueOf(curr));
         }
      } catch (final Throwable pThrowable) {
         pThrowable.printStackTrace();
      }
      return result;
   }

   public static List<Long> parseLongList(final String tLongList) {
      final List<Long> result = new ArrayList<>();
      if (tLongList == null || "".equals(tLongList)) return result;
      try {
         final String[] splittedArr = tLongList.split(",");
         for (final String curr : splittedArr) {
            // Same partial-result behaviour as parseIntList, with each token read as a long.
            result.add(Long.valueOf(curr));
         }
      } catch (final Throwable pThrowable) {
         pThrowable.printStackTrace();
      }
      return result;
   }


}
