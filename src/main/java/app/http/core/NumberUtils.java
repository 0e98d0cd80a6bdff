/*
 * isLong is true when Long.parseLong accepts the text, so "42" is true while "4.2", null or an
 * overflowing value is false.
 */
package app.http.core;

public class NumberUtils
{
    public static boolean isLong( String str )
    {
        try
        {
            Long.parseLong(str);
            return true;
        }
        catch (NumberFormatException e)
        {
        }

        return false;
    }

}
