/*
 * Splits a string on a literal separator string, not a set of delimiter characters, and walks the
 * pieces in order; init must run before hasMoreTokens or nextToken, and each init replaces earlier
 * tokens.
 */
package com.caltarex.converter.bean;

import java.util.Enumeration;
import java.util.Vector;

public class StringTokenizer
{
  private Vector tokens = new Vector();

  private Enumeration enumeration;

  public void init(String string, String s)
  {
     boolean found=true;
     tokens.removeAllElements();
     int fromIndex=0;
     int indexOfS;
     while(found)
     {
        indexOfS=string.indexOf(s,fromIndex);
        if (indexOfS!=-1)
        {
           tokens.addElement(string.substring(fromIndex,indexOfS));
           fromIndex=indexOfS+s.length();
        }
        else found=false;
     }
     String string2=string.substring(fromIndex);
     // Empty pieces from leading or adjacent separators are kept, but an empty tail is dropped:
     // "a//b/" split on "/" gives "a", "", "b".
     if(!string2.equals("")) tokens.addElement(string2);
     enumeration=tokens.elements();
   }

  public boolean hasMoreTokens()
  {
    return enumeration.hasMoreElements();
  }

  public String nextToken()
  {
    return (String) enumeration.nextElement();
  }
  public static void main(String[] args)
  {
    StringTokenizer st = new StringTokenizer();
    st.init("hello/ab/world/ab/cool//ds","/");
    while(st.hasMoreTokens())
      System.out.println(st.nextToken());
  }
}
