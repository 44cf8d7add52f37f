/*
 * Pull parser: setInput binds a Reader and resets state and the predefined entities. Each next()
 * call then reads one event, whose name, text and attributes the getters expose until the
 * following call. Input flows through an 8192-char read buffer into a two-slot pushback buffer
 * that peekChar fills and nextChar drains while counting lines and columns. Names, values and text
 * collect in textBuf; attributes are stored four strings apiece, as are open elements in
 * elementStack, which end tags must match. Malformed input throws a bare RuntimeException.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public final class XmlParser {
	static final int 
		START_DOCUMENT  =  0,
		END_DOCUMENT    = 1,
		START_TAG       = 2,
		END_TAG         = 3,
		TEXT            = 4,
		CDSECT          = 5,
		ENTITY_REF      = 6,
		IGNORABLE_WS    = 7,
		PROCESSING_INSTRUCTION  = 8,
		COMMENT         = 9,
		DOCDECL         = 10;

	private int column;
	private int line;
	private int bufPos;
	private int bufLen;
	private int textLen;

	private boolean emptyElement;

	private boolean whitespace;

	private String 
		name,
		namespace,
		prefix;

	// stacks
	private String[] elementStack = new String[16];
  private int[] depthStack = new int[4];
  private char[] textBuf = new char[128];
	private String[] attributes = new String[16];
	private Hashtable entities;

  private Reader input;

	private int pushbackBuf[] = new int[2];
	private int pushbackCount;

  private char[] 
    readBuf = new char[8192];

	private int depth;

	private int attributeCount;

	private int eventType;

	private boolean lastWasCr;
	private boolean unresolved;
    
  private boolean keepText;

	private final void expect(char expectedChar) throws IOException {
		int readChar = nextChar();
		if (readChar != expectedChar)
			throw new RuntimeException();
	}

	/**
	 * Appends characters up to terminatingChar or end of input; with ' ' as terminator it also
	 * stops at a space, control character or '>'. Entities are expanded in place when
	 * resolveEntities is set; otherwise reading stops at '&'.
	 */
	private final void readValue(int terminatingChar, boolean resolveEntities) throws IOException {

		int closingBrackets = 0;

    int c = peekChar(0);
		while ((c != -1) && (c != terminatingChar) &&
			   (terminatingChar != ' ' || (c != 0 && c > 32 && c != '>'))) {  
				   
			if (c == '&') {
				if (!resolveEntities)
					break;
        readEntity();
			}
			else if (c == '\n' && eventType == START_TAG) {
        // In a start tag, a newline inside an attribute value is stored as a space.
        nextChar();
        appendChar(' ');
      }
			else
				appendChar(nextChar());

			// Outside CDATA, "]]>" is rejected. closingBrackets counts the ']' characters directly
			// before this one.
			if(c == '>' && closingBrackets >= 2 && terminatingChar != ']')
				throw new RuntimeException();

			if(c == ']')
				closingBrackets++;
			else
				closingBrackets = 0;

      c = peekChar(0);
		}
	}

	private final void readElement(boolean decl) throws IOException {

		// decl is set for the XML declaration, whose "<?" next() has already consumed; that call
		// returns at "?>" without pushing an element.
		if(!decl) nextChar();   // <
		name = readName();

		attributeCount = 0;
		int c;

		while(true) {

			skipWhitespace();

			c = peekChar(0);

			if(!decl) {
				if(c == '/') { 
					emptyElement = true;
					nextChar();
					skipWhitespace();
					expect('>');
					break;
				}
				if(c == '>') {
					nextChar();
					break;
				}
			}
			else {
        if (c == '?') { 
          nextChar();
          expect('>');  
          return;
        }
      }

			if (c == -1) {
        throw new RuntimeException();
      }
      
      String attrName = readName();

			if (attrName.length() == 0) {
        throw new RuntimeException();
      }

      // Attribute slot i*4 holds namespace, prefix, name and value, e.g. the second attribute uses
      // entries 4 to 7.
      int i = attributeCount++ << 2;
      attributes = ensureSize(attributes, i + 4);            
			attributes[i++] = ""; // attr.namespace
			attributes[i++] = null; // attr.prefix
			attributes[i++] = attrName;

      skipWhitespace();

      if (peekChar(0) != '=') {
        throw new RuntimeException(); 
      }
      
      expect('=');
      skipWhitespace();

      c = peekChar(0);
      if(c != '\'' && c != '"') {
            throw new RuntimeException(); 
      }

			nextChar();

      
      // The value is read after the current textLen, copied out, and then textLen is restored, so
      // this scratch text leaves the buffer as it was.
      int p = textLen;
      readValue(c,  true);
      attributes[i] = stringFrom(p);
      textLen = p;

      if(c != ' ')
        nextChar();
    }


    // Pushes the element at depth*4 as namespace, prefix and name, with the name also in slot 3;
    // END_TAG compares slot 3 and reports slots 0 to 2.
    int sp = depth++ << 2;
    this.elementStack = ensureSize(this.elementStack, sp + 4);            
		elementStack[sp + 3] = name;

		if (depth >= depthStack.length) {
        int[] arr = new int[depth + 4];
        System.arraycopy(depthStack, 0, arr, 0, depthStack.length);
        depthStack = arr;
      }
      
      depthStack[depth] = depthStack[depth - 1];

      namespace = "";
			
      elementStack[sp++] = namespace;
			elementStack[sp++] = prefix;
			elementStack[sp] = name;
      
	}

  /**
   * Returns arr itself, or a copy 16 entries longer than i when arr has fewer than i entries.
   */
  private static String[] ensureSize(String[] arr, int i) {
    if (arr.length < i) {
      String[] hold = new String[i + 16];
      System.arraycopy(arr, 0, hold, 0, arr.length);
      arr = hold;
    }

    return arr;
  }

	private final String stringFrom(int start) {
    return new String(textBuf, start, textLen - start);
  }

  private final void appendChar(int c) {
    // whitespace stays true only while every appended character is at most a space.
    whitespace &= c <= ' ';
    
    if (textLen == textBuf.length) {
      // Grows by about a third, e.g. 128 to 174.
      char[] hold = new char[(textLen << 2) / 3 + 4];
      System.arraycopy(textBuf, 0, hold, 0, textLen);
      textBuf = hold;
    }
    
    textBuf[textLen++] = (char) c;
  }

  private final int peekType() throws IOException {
	  switch (peekChar(0)) {
      case -1: return END_DOCUMENT;
      case '&': return ENTITY_REF;
      case '<':
        switch (peekChar(1)) {
          case '/': return END_TAG;
          case '?':
          case '!': return 999; // declaration, comment, CDATA or processing instruction
          default: return START_TAG;
        }
      default: return TEXT;
    }
  }

	/**
	 * Fills pushbackBuf until it holds peekDepth+1 characters, reading the Reader in blocks; -1
	 * marks end of input. A CR is stored as LF and an LF directly after a CR is skipped, so
	 * "a\r\nb" reads as a, LF, b.
	 */
	private final int peekChar(int peekDepth) throws IOException {
		while(peekDepth >= pushbackCount) {
			int c;
			if(readBuf.length <= 1) {
				c = input.read();
			}
			else {
				if(bufPos < bufLen) {
					c = readBuf[bufPos++];
				}
				else {
					bufLen = input.read(
                  readBuf, 0, readBuf.length);

					if(bufLen <= 0)
						c = -1;          
					else
						c = readBuf[0];
					bufPos = 1;
				}
			}

			if(c == '\r') {
				lastWasCr = true;
				pushbackBuf[pushbackCount++] = '\n';
			}
			else {
				if(c != '\n' || !lastWasCr)
					pushbackBuf[pushbackCount++] = c;

				lastWasCr = false;
			}
		}

		return pushbackBuf[peekDepth];

	}

	/**
	 * Reads "&name;" and appends its replacement. "&#65;" and "&#x41;" both append character 65.
	 * An empty name "&;" throws StringIndexOutOfBoundsException at charAt(0).
	 */
	private final void readEntity() throws IOException {
		// Consumes the '&'; the name is then gathered up to ';' from ASCII letters, digits, '_',
		// '-', '#' or any character from 128 up.
		nextChar();
    int pos = textLen;
    
    while (true) {
      int c = nextChar();
			if(c == ';')
				break;

      if (c < 128 && (c < 48 || c > 57) &&
          (c < 97 || c > 122) &&
          (c < 65 || c > 90) &&
           c != '_' &&
           c != '-' && c != '#')  
        throw new RuntimeException();

			appendChar(c);
    }

		// The name is taken out of textBuf and textLen is rewound, so the replacement lands where
		// the reference began.
		String code = stringFrom(pos);
		textLen = pos;

    if (keepText && eventType == ENTITY_REF) {
      name = code;
    }

    if (code.charAt(0) == '#') {
      appendChar(code.charAt(1) == 'x' ? 
          Integer.parseInt(code.substring(2), 16 ) :
          Integer.parseInt(code.substring(1)));
    }
    else {
      String data = (String) entities.get(code);

      // unresolved records a missing name for getText; this throws unless keepText is set.
      if (unresolved = data == null) {
        if (!keepText) {
          throw new RuntimeException(); 
        }
      }
      else {
        for (int i = 0; i < data.length(); i++) {
          appendChar(data.charAt(i));
        }
      }
    }
	}

	/**
	 * Takes slot 0 of the pushback buffer, filling it first when empty, and shifts slot 1 down; a
	 * newline advances line and resets column.
	 */
	private final int nextChar() throws IOException {

		int c;
    
		if(pushbackCount == 0)
			c = peekChar(0);
		else {
			c = pushbackBuf[0];
			pushbackBuf[0] = pushbackBuf[1];
		}
    
		pushbackCount--;
		column++;

		if (c == '\n') {
      line++;
      column = 1;
    }
		return c;
	}

	/**
	 * A name starts with a letter, '_', ':' or a character from 0xc0 up. It continues through
	 * letters, digits, '_', '-', ':', '.' or characters from 0xb7 up. The name is then copied out
	 * and textLen rewound.
	 */
	private final String readName() throws IOException {
		int pos = textLen;
		int c = peekChar(0);
		if((c < 'a' || c > 'z') 
        && (c < 'A' || c > 'Z')
        && c != '_' && c != ':' && c < 0xc0)
      throw new RuntimeException();

		while(true) {
			appendChar(nextChar());
			c = peekChar(0);

			if((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')
          && (c < '0' || c > '9') && c != '_' && c != '-'
          && c != ':' && c != '.' && c < 0xb7)
				break;
		}

		String res = stringFrom(pos);
		textLen = pos;
		return res;
	}

			
	private final void skipWhitespace() throws IOException {
		while(true) {
			int c = peekChar(0);
			// Characters up to code 32 count as whitespace; end of input also stops the loop.
			if(c > 32 || c == -1)
				break;
			nextChar();
		}
  }
  

  /**
   * Returns null for tag and document events, or for an unresolved entity; otherwise returns the
   * text gathered since next() began.
   */
  public String getText() {
    return
        eventType < TEXT || 
        (eventType == ENTITY_REF && unresolved) 
        ? null
        : stringFrom(0);
  }

  public String getAttributeName(int index) {
    return attributes[(index << 2) + 2];
  }

	public void setInput(Reader reader) {
		input = reader;
		line = 1;
		column = 0;
		eventType = START_DOCUMENT;
		name = null;
		namespace = null;
		emptyElement = false;
    // -1 means no start tag has supplied attributes yet.
    attributeCount = -1;
    
		if(reader != null) {
			bufPos = 0;
			bufLen = 0;
			pushbackCount = 0;
			depth = 0;
			entities = new Hashtable();
			entities.put("amp", "&");
			entities.put("apos", "'");
			entities.put("gt", ">");
			entities.put("lt", "<");
			entities.put("quot", "\"");
			entities.put("nbsp", " ");
		}
	}

  public String getName() {
    return name;
  }

  public String getAttributeValue(int index) {
    return attributes[(index << 2) + 3]; 
  }

  public int getAttributeCount() {
    return attributeCount;
  }

	/**
	 * Returns START_TAG, END_TAG, TEXT or END_DOCUMENT. Comments, processing instructions, the
	 * declaration, doctype and whitespace-only text outside elements are read and skipped.
	 * Adjacent text, entities and CDATA merge into one TEXT event.
	 */
	public int next() throws IOException {
		textLen = 0;
		whitespace = true;

		int minType = 9999;
		keepText = false;

    while(input != null) {
			// The element closed by the previous END_TAG is popped only now, so depth still counts
			// it while that event is current.
			if(eventType == END_TAG) depth--;

      while(true)  {
				attributeCount = -1;

				// A self-closing tag such as <br/> yields END_TAG on the following call, reusing
				// the name still set from its start tag.
				if(emptyElement) {
					emptyElement = false;
					eventType = END_TAG;
					break;
				}

				prefix = null;
				name = null;
        namespace = null;
        

        eventType = peekType();
        
        switch (eventType) {
          case END_DOCUMENT:
            break;
          case TEXT:
            readValue('<', !keepText);
            // Whitespace-only text at depth 0 becomes IGNORABLE_WS, which is skipped below.
            if(depth == 0) {
              if(whitespace) 
                eventType = IGNORABLE_WS;  
            }
            break;
          case END_TAG:
            nextChar();
            nextChar();

            name = readName();

            skipWhitespace();
            expect('>');

            // Closing requires an open element whose stored name equals this one.
            int sp = (depth - 1) << 2;
  			
            if(depth == 0)
              throw new RuntimeException();

            if(!name.equals(elementStack[sp + 3]))
              throw new RuntimeException();
      
            namespace = elementStack[sp++];
            prefix = elementStack[sp++];
            name = elementStack[sp];
            break;
          case ENTITY_REF: // 엔터티 이다
            readEntity();
            break;
          case START_TAG: // StartTag
            readElement(false);
            break;
          default:
            boolean keepContent = keepText;
		        nextChar();
            int c = nextChar();
			      String terminator;
            int term;
            
            if(c == '?') {
              if ((peekChar(0) == 'x' || peekChar(0) == 'X')
                && (peekChar(1) == 'm' || peekChar(1) == 'M')) {
                      
                if(keepContent) {
                  appendChar(peekChar(0));
                  appendChar(peekChar(1));
                }

                nextChar();
                nextChar();

                if ((peekChar(0) == 'l' || peekChar(0) == 'L') && peekChar(1) <= ' ') {
                  // The declaration must start the document: after "<?xm" column is 4, so any
                  // earlier character makes this throw.
                  if (line != 1 || column > 4)
                    throw new RuntimeException();
                  
                  readElement(true);                          
                  // Attributes must be version, then optionally encoding, then optionally
                  // standalone, in that order and with nothing else.
                  if (attributeCount <= 0 || !"version".equals(attributes[2]))
                    throw new RuntimeException();
        
                  int i = 1;
        
                  if (i < attributeCount && "encoding".equals(attributes[6]))
                    i++;
           
                  if (i < attributeCount && "standalone".equals(attributes[(i << 2) + 2]))
                    i++;
        
                  if (i != attributeCount)
                    throw new RuntimeException();

                  whitespace = true;
                  textLen = 0;

                  // the XML declaration produces no event; read on
                  eventType = 998;
                  break;
                }
              
              }
              
              eventType = PROCESSING_INSTRUCTION; 
              terminator = "";
              term = '?';
            }
            else {
              if(c != '!')
                throw new RuntimeException();

              if(peekChar(0) == '-') { 
                eventType = COMMENT;
                terminator = "--";
                term = '-';
              }
              else if (peekChar(0) == '[') {
                eventType = CDSECT;
                terminator = "[CDATA[";
                term = ']';
                keepContent = true;
              }
              else {
                eventType = DOCDECL;
                terminator = "DOCTYPE";
                term = -1;
              }
            }

            // Consumes the rest of the opener, e.g. the "--" of "<!--" or the "[CDATA[".
            for (int i = 0; i < terminator.length();i++) {
              
              expect(terminator.charAt(i));
            }

            if (eventType == DOCDECL) {
              
              // Scans to the '>' that balances the opening, counting '<' and '>' only outside
              // single quotes.
              int nesting = 1;
              int quoted = 0;

              scan:
              while (true) {
                c = nextChar();
                switch (c) {

                  case -1: 

                    throw new RuntimeException();

                  case '\'': 

                    if (quoted == 0)
                      quoted = 1;
                    else 
                      quoted = 0;

                    break;

                  case '<': 

                    if (quoted == 0) nesting++;
                    break;

                  case '>': 
                    if (quoted == 0) {
                      if(--nesting == 0)
                        break scan;
                    }
                    break;
                }

                if (keepContent)
                  appendChar(c);
              }
            } 

            else {

              int prev = 0;

              while (true) {
                c = nextChar();
                if(c == -1) {
                  throw new RuntimeException();
                }

                if(keepContent)
                  appendChar(c);

                // Stops when the next two characters are term and '>', i.e. at "?>", "-->" or
                // "]]>". For comments and CDATA, c itself must also be term.
                if((term == '?' || c == term) && 
                    peekChar(0) == term && 
                    peekChar(1) == '>') {
                  break;
                }

                prev = c;
              }

              // A '-' before the closing "--", as in "--->", is rejected.
              if(term == '-' && prev == '-') {
                throw new RuntimeException();
              }

              nextChar();
              nextChar();
    
              // The kept content ends with the first character of the closing pair, so that
              // character is removed: "<![CDATA[ab]]>" leaves "ab".
              if(keepContent && term != '?') { 
                textLen--;
              }
            }
        }

        if(eventType != 998) break;
			}

      if(eventType < minType) minType = eventType;
			// The loop continues while everything so far was skippable, or was text followed by
			// more text, an entity, or a "<!" or "<?" construct. Added text lands in the same
			// textBuf, because textLen is reset only on entry.
			if(minType > ENTITY_REF || minType >= TEXT && peekType() >= TEXT) continue;

      eventType = minType;

      // CDSECT and ENTITY_REF are reported as TEXT.
      if(eventType > TEXT) eventType = TEXT;
      return eventType;
		}
		
    // Reached only when no input was set.
    throw new RuntimeException();
	}

}
