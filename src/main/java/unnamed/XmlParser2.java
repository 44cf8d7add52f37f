/*
 * Streams XML from a Reader into an XmlHandler through a single character state machine, without
 * building a tree. Each character, read in 1024-char chunks, moves the parser between the states
 * listed in parse; text, names and values collect in a growing buffer that is handed to the
 * handler or turned into strings. A small state stack records where to return once markup, an
 * entity or a nested construct ends. Start tags, end tags and character data reach the handler in
 * document order, and parsing stops when the root element closes, input ends or a read fails.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

/**
 * @hide
 */
public final class XmlParser2 {
    /**
     * Compares expected with the start of data from the last index down, stopping at the first
     * mismatch; data must be at least as long as expected.
     */
    private static boolean sameChars(char[] expected, char[] data) {
        int i = expected.length - 1; boolean same = true;
        while (i>=0 && (same = expected[i] == data[i])) {
            i--;
        }
        return same;
    }

    /**
     * Returns buf itself when it already fits, else a copy grown to at least double size: a full
     * 8192-char buffer needing 8193 becomes 16384.
     */
    private static char[] ensureCapacity(char[] buf, int needed) {
        if (needed <= buf.length) {
            return buf;
        }
        return Arrays.copyOf(buf, Math.max(needed, buf.length * 2));
    }

    /**
     * Stops after the end tag that brings the open-element count back to 0, so input after the
     * root is never read; the reader is never closed here.
     */
    public static void parse(XmlHandler handler, Reader reader) {
        // States:
        //  0: text content          1: quoted attribute value
        //  2: attribute name        3: tag name
        //  4: end tag name          5: right after '<'
        //  6: entity reference      7: inside a start tag
        //  8: after attribute name  9: waiting for the value quote
        // 11: after '/' of an empty element tag
        // 12: comment              13: processing instruction
        // 14: outside of elements  15: CDATA section
        // 16: after "<!"           17: DOCTYPE
        char[] CDATA = "![CDATA".toCharArray();
        // Both markers are 7 chars because state 16 checks them when the 8th char arrives after
        // the buffered '!': "<![CDATA[" matches at its final '[' and "<!DOCTYPE" at its 'E'.
        char[] DOCTYPE = "!DOCTYP".toCharArray();
        char c;
        boolean afterCr = false;
        char quot ='"';
        int srclen = 0;
        int srcptr = 0;
        // level counts open elements; it rises on each start tag and falls on each end tag.
        int level = 0;
        // Parsing starts outside any element, where only '<' matters.
        int state = 14;
        int stateLen = 0;
        // stateStack holds the states to resume after a nested construct ends; stateLen is its
        // height.
        int[] stateStack = new int[100];

        String entityName = null;
        String attrName = null;
        StringBuilder entity = new StringBuilder(20);
        char[]buf = new char[8192];
        int bufptr = 0;
        String name = null;
        StringMap attrs = new StringMap();
        
        char[] src = new char[1024];
        try {

            for(;;) {
                  if (srcptr == srclen) {
                      srcptr = 0;
                      srclen = reader.read(src);
                      if (srclen == -1) {
                          return; // here it is normal to return
                      }
                  }
                  c = src[srcptr++];
                  // "\r\n" and "\r" are both turned into a single '\n'
                  if (c == '\n' && afterCr) {
                      afterCr = false;
                      continue;
                  }
                  afterCr = false;
                  if (c == '\r') {
                      c = '\n';
                      afterCr = true;
                  }

                  // Every state appends at most one char per step, except entities, which grow the
                  // buffer again themselves.
                  buf = ensureCapacity(buf, bufptr + 1);

                  switch (state) {
                  case 12:
                      // The '!' and first '-' of "<!--" are already in buf, so for "<!-- x -->"
                      // the two closing dashes are buffered and the '>' after them ends the
                      // comment, whose text is then discarded.
                      if (c == '>' && bufptr>1 && buf[bufptr-1]=='-' && buf[bufptr-2] == '-') {
                          state = (stateLen == 0) ? 14 : stateStack[--stateLen];
                          bufptr = 0;
                      }
                      else buf[bufptr++] = c;
                     break;
                  case 7:
                      if (c == '>') {
                          state = (stateLen == 0) ? 14 : stateStack[--stateLen];
                          // Tag name and attributes are complete here; buf is already empty
                          // because the last attribute value reset it.
                          handler.onStartTag(name, attrs);
                          name = null;
                          attrs.clear();
                          ++level;
                        }
                      else if (c == '/') {
                          state = 11;
                      }
                      else if (Character.isWhitespace(c)); // skip
                      else {
                          buf[bufptr++] = c;
                          state = 2;
                      }
                      break;
                  case 3:
                      if (c == '>') {
                          // name is still null unless whitespace ended it, as in "<a >".
                          if (name == null) {
                              name = new String(buf, 0, bufptr);
                          }
                          ++level;
                          handler.onStartTag(name, attrs);
                          name = null;
                          attrs.clear();
                          state = (stateLen == 0) ? 14 : stateStack[--stateLen];
                          bufptr = 0;
                      }
                      else if (c == '/') state = 11;
                      else if (Character.isWhitespace(c)) {
                          name = new String(buf, 0, bufptr);
                          bufptr = 0;
                          state = 7;
                      }
                      else if (c ==':') {
                          // drop the namespace prefix
                          bufptr = 0;
                      }
                      else if (Character.isLetterOrDigit(c)||c=='_'||c =='-'||c=='.'){
                          // Only letters, digits, '_', '-' and '.' are kept in the name; any other
                          // char is dropped.
                          buf[bufptr++] = c;
                      }
                      break;
                  case 14:
                      if (c=='<') {
                          // Pushing 0 makes the first tag return to text content.
                          stateStack[stateLen] = 0;
                          stateLen++;
                          state = 5;
                      }
                      break;
                  case 5:
                      // Pops the state pushed together with the '<' and pushes it back under the
                      // new state, so the construct returns to where the '<' was met.
                      if (stateLen == 0) {
                          stateLen = 0;
                          state = 14;
                      }
                      else {
                        stateLen--;
                        state = stateStack[stateLen];
                      }
                      if (c=='/') {
                          stateStack[stateLen] = state;
                          stateLen++;
                          state = 4;
                      } else if (c=='?') {
                          stateStack[stateLen] = state;
                          stateLen++;
                          state = 13;
                      } else if (c=='!') {
                          stateStack[stateLen] = state;
                          name = null;
                          attrs.clear();
                          // The '!' is buffered so state 16 can match the declaration keyword from
                          // buf.
                          buf[bufptr++] = c;
                          stateLen++;
                          state = 16;
                      } else {
                          stateStack[stateLen] = state;
                          name = null;
                          attrs.clear();
                          // The first name char is buffered here since state 3 only sees the chars
                          // after it.
                          buf[bufptr++] = c;
                          stateLen++;
                          state = 3;
                      }
                      break;
                  case 4:
                      if (c=='>') {
                          if (stateLen == 0) {
                              stateLen = 0;
                              state = 14;
                          }
                          else {
                            stateLen--;
                            state = stateStack[stateLen];
                          }
                          name = new String(buf, 0, bufptr);
                          // Closing the root element ends parsing at once; end-tag names are not
                          // matched against start tags.
                          level--;
                          handler.onEndTag(name);
                          if (level == 0)
                            return;
                          bufptr = 0;
                      }
                      else if (c == ':') {
                          // drop the namespace prefix, as the start tag does
                          bufptr = 0;
                      }
                      else {
                          buf[bufptr++] = c;
                      }
                      break;
                  case 9:
                      // The opening quote is remembered so the other kind may appear inside:
                      // title='say "hi"' keeps the double quotes.
                      if (c == '"' || c == '\'') {
                          quot = c;
                          state = 1;
                      }
                      break;
                  case 11:
                      // Reached with the char after '/', normally '>', which is consumed
                      // unchecked; an empty element gets a start and an end event in a row.
                      if(name==null)name = new String(buf, 0, bufptr);
                      handler.onStartTag(name, attrs);
                      handler.onEndTag(name);
                      // A self-closing root ends parsing.
                      if(level==0) return;
                      attrs.clear();
                      name = null;
                      state = (stateLen == 0) ? 14 : stateStack[--stateLen];
                      bufptr = 0;
                      break;
                  case 13:
                      if (c=='>') {
                          if (stateLen == 0) {
                              stateLen = 0;
                              state = 14;
                          } else {
                            stateLen--;
                            state= stateStack[stateLen];
                          }
                          // outside the root element, text is not content
                          if (state == 0 && level == 0) {
                              state = 14;
                          }
                      }
                      break;
                  case 16:
                      // buf holds "!" plus what followed it; the second '-' of "<!--" switches to
                      // a comment without being buffered.
                      if (c=='-'
                          && bufptr>1 &&  buf[bufptr-1]=='-' && buf[bufptr-2]=='!') {
                          state = 12;
                      } else if (c=='['
                                 && bufptr == 7 && sameChars(CDATA, buf)) {
                          bufptr = 0;
                          state = 15;
                      } else if (c=='E'
                                 && bufptr == 7 && sameChars(DOCTYPE, buf)) {
                          bufptr = 0;
                          state = 17;
                          
                      } else buf[bufptr++] = c;
                      break;
                  case 17:
                      // ends at '>', or at "]>" once an internal subset has opened
                      if (c=='>' && bufptr >0
                                   && (buf[bufptr-1] == ']'
                                       || new String(buf, 0, bufptr).indexOf('[') < 0)
                                   ) {
                          // "<!DOCTYPE html>" ends at its first '>' since the buffer has no '[';
                          // with an internal subset, a '>' inside it is buffered until "]>".
                          if(stateLen==0) state = 14;
                          else{
                              stateLen--;
                              state= stateStack[stateLen];
                          }
                          // When the DOCTYPE was met in text, scanning resumes in state 14, where
                          // characters before the next '<' are skipped.
                          if(state==0){
                              bufptr = 0;
                              state = 14;
                          }
                          else{
                              bufptr = 0;
                          }
                      }
                      else buf[bufptr++] = c;
                      break;
                  case 8:
                      // Whitespace and anything else before '=' is skipped.
                      if(c == '=') state = 9;
                      break;
                  case 6:
                      if (c==';') {
                          // Returns to the text or attribute value state that met the '&'.
                          if(stateLen==0) state = 14;
                          else{
                              stateLen--;
                              state= stateStack[stateLen];
                          }
                          entityName = entity.toString();
                          entity.setLength(0);
                          // Room for the worst case, an unknown entity copied back as '&' + name +
                          // ';'; a numeric entity writes at most two chars.
                          buf = ensureCapacity(buf, bufptr + entityName.length() + 2);
                          // "&lt;" gives '<'; "&#65;" and "&#x41;" both give 'A', and a code point
                          // above U+FFFF becomes a surrogate pair of two chars.
                          if(entityName.equals("lt"))buf[bufptr++]='<';
                          else if(entityName.equals("gt"))buf[bufptr++]='>';
                          else if(entityName.equals("amp"))buf[bufptr++]='&';
                          else if(entityName.equals("quot"))buf[bufptr++]='"';
                          else if(entityName.equals("apos"))buf[bufptr++]='\'';
                          // a malformed or out of range number gives U+FFFD
                          else if (entityName.startsWith("#x")){
                              try {
                                  bufptr += Character.toChars(Integer.parseInt(entityName.substring(2), 16), buf, bufptr);
                              } catch (IllegalArgumentException e) {
                                  buf[bufptr++] = '\uFFFD';
                              }
                          }
                          else if (entityName.startsWith("#")) {
                              try {
                                  bufptr += Character.toChars(Integer.parseInt(entityName.substring(1)), buf, bufptr);
                              } catch (IllegalArgumentException e) {
                                  buf[bufptr++] = '\uFFFD';
                              }
                          }
                          else {
                              // Unknown names, such as "&nbsp;", are kept as written.
                              buf[bufptr++] = '&';
                              for(int j=0,len=entityName.length();j<len;buf[bufptr++]=entityName.charAt(j++));
                              buf[bufptr++] = ';';
                          }
                      }
                      else entity.append(c);
                      break;
                  case 15: // CDATA section up to "]]>"
                      if (c=='>'
                          && bufptr >1 
                          && buf[bufptr-1] == ']' 
                          && buf[bufptr-2] == ']') {
                          // The last two buffered chars are the "]]" of the terminator, so
                          // "<![CDATA[a<b]]>" delivers "a<b" in one call.
                          handler.onCharacters(buf, bufptr-2);
                          if(stateLen==0) state = 14;
                          else{
                              stateLen--;
                              state= stateStack[stateLen];
                          }
                          bufptr = 0;
                      }
                      else buf[bufptr++] = c;
                      break;
                  case 2: // attribute name
                      // Whitespace ends the name before '=', so state 8 waits for it.
                      if(Character.isWhitespace(c)) {
                          attrName = new String(buf, 0, bufptr);
                          bufptr = 0;
                          state =  8;
                      }
                      else if (c=='=') {
                          attrName = new String(buf, 0, bufptr);
                          bufptr = 0;
                          state = 9;
                      }
                      else buf[bufptr++] = c;
                      break;
                  case 1:
                      if (c == quot) {
                          // Values are stored with entities resolved and whitespace turned into
                          // spaces.
                          attrs.put(attrName, new String(buf, 0, bufptr));
                          bufptr = 0;
                          state = 7;
                      }
                      else if (c=='\r'||c=='\n'||c==' '||c=='\t') {
                          // Line breaks and tabs in a value become spaces: "a\tb" is stored as "a
                          // b".
                          buf[bufptr++] = ' ';
                      }
                      else if (c=='&') {
                          // The entity state pops back here and appends its replacement to the
                          // value.
                          stateStack[stateLen] = state;
                          entity.setLength(0);
                          state = 6;
                          stateLen++;
                      }
                      else {
                          buf[bufptr++] = c;
                      }
                      break;
                  case 0:
                     if (c=='<') {
                         stateStack[stateLen] = 0;
                         stateLen++;
                         if (bufptr > 0) {
                             // Text is delivered only when markup starts, as one call with buf and
                             // its length; buf is overwritten afterwards, so its contents hold
                             // only during the call.
                             handler.onCharacters(buf, bufptr);
                             bufptr = 0;
                         }
                         state = 5;
                     }
                     else if (c=='&') {
                         stateStack[stateLen] = state;
                         entity.setLength(0);
                          state = 6;
                          stateLen++;
                     }
                     else {
                         buf[bufptr++] = c;
                      }
                     break;
                }
            }
        } catch(IOException ex) {
          // a read failure ends parsing
        }
    }

}
