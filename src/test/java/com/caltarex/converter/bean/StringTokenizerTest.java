/*
 * Checks how the bean StringTokenizer splits a string on a separator of more than one character.
 */
package com.caltarex.converter.bean;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StringTokenizerTest {

  @Test
  public void splitsOnTheWholeSeparatorKeepingEmptyTokensButATrailingOne() {
    StringTokenizer st = new StringTokenizer();
    st.init("a::b::::c/d::", "::");
    List<String> tokens = new ArrayList<>();
    while (st.hasMoreTokens())
      tokens.add(st.nextToken());
    // The doubled "::::" yields one empty token between b and c/d, but the closing "::" adds no
    // empty last token.
    assertEquals(Arrays.asList("a", "b", "", "c/d"), tokens);
  }
}
