/*
 * Wraps a string to a pixel width, after filling '&' placeholders, and draws it each frame in one
 * of four modes chosen by style.textMode. Mode 0 shows a fixed page, 1 types characters one step
 * at a time and stops when the page fills, 3 types the same way but scrolls up a line, and 2
 * reveals whole lines in a growing window. Nothing is drawn until setText has built lines and
 * reset the paging state. draw stores its parameters in style and renders one frame, nextPage
 * moves on in modes 0 and 1, and finished turns true once the last line is reached.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splits text into width-limited lines and draws them by page, typed out line by line, or as a
 * growing window, depending on style.textMode.
 */
public final class TextPager
{
	DrawParams style;
	String[] lines;
	int originX = 0;
	int originY = 0;
	int width = 0;
	int linesPerPage;
	int lineHeight;
	int delayCounter;
	/**
	 * Index in lines of the first row drawn on screen.
	 */
	int topLine = 0;
	public boolean finished = true;

	boolean waiting=true;
	boolean stopped = false;

	String partialLine="";
	/**
	 * One-based index of the next character of lines[lineIndex] to type.
	 */
	int charPos=1;
	/**
	 * Number of fully typed lines on the page, minus one; -1 means none are complete yet.
	 */
	int extraLines=-1;
	int lineIndex=0;
	GameScreen owner;

	boolean tagOpen=false;
	int cursor=0;
	/**
	 * tagOpenSaved and cursorStart hold the state at the top of the current page, and tagOpenNext
	 * and cursorSaved hold the state at its end, so each frame redraws a page from the same start.
	 */
	boolean tagOpenNext=false;
	boolean tagOpenSaved=false;
	int cursorSaved=0;
	int cursorStart=0;
	/**
	 * Typing steps left to skip before the next character appears.
	 */
	int pauseTicks=0;
	boolean skipNext=false;

	public TextPager(GameScreen owner)
	{
		this.owner=owner;

		this.style = new DrawParams();
	}

	// Adds extra typing delay after punctuation characters.
	private void pausePunctuation(char ch[])
	{
		// Only the first element is checked; after '。' ten further typing steps pass before the
		// next character is added.
		switch(ch[0])
		{
			default:
				break;
			case '.':
				pauseTicks +=2;
				break;
			case '、':
				pauseTicks +=5;
				break;
			case '。':
				pauseTicks +=10;
				break;
			case '？':
				pauseTicks +=10;
				break;
			case '！':
				pauseTicks +=3;
				break;
			case '，':
				pauseTicks +=2;
				break;
			case '…':
				pauseTicks +=5;
				break;
		}
	}

	public final void setText(short region[], String text, Font f, int holdFrames, boolean centerOnFirstLine,String values[])
	{
		int lineCount=0;
		// Every measurement uses the system medium font, not f.
		Font f0=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		int width=0;
		lines=null;
		// Placeholders are filled before wrapping, so the inserted values count toward line width.
		if(text.indexOf("&")>=0)
		{
			text=expandAmpersands(text, values);
		}
		char[] data=text.toCharArray();
		// '@' characters delimit markers that take no width
		boolean markerOpen=false;
		// First pass only counts lines: a character that would push the width past region[3]
		// starts a new one. With 10-pixel characters and region[3]=100, 25 characters give 10, 10
		// and 5, so lineCount is 2 and three lines are allocated. '@' and the character right
		// after an opening '@' add no width.
		for(int x=0;x<data.length;x++)
		{
			if(data[x]!='@' && !tagOpen)
			{
				if(width+f0.charWidth(data[x])>region[3])
				{
					width=0;
					lineCount++;
				}
				width+=f0.charWidth(data[x]);
			}
			if(tagOpen)
				tagOpen=false;
			if(data[x]=='@')
			{
				if(!markerOpen)
				{
					tagOpen=true;
					markerOpen=true;
				}
				else
					markerOpen=false;
			}
		}

		lines=new String[lineCount+1];

		originX=region[1];
		originY=region[2];
		this.width=region[3];
		int line=0;
		width=0;
		markerOpen=false;
		for(int x=0;x<lines.length;x++)
		{
			lines[x]="";
		}
		// Second pass applies the same measuring rules, now appending every character, '@'
		// included, to the current line.
		for(int x=0;x<data.length;x++)
		{
			if(data[x]!='@' && !tagOpen)
			{
				if(width+f0.charWidth(data[x])>region[3])
				{
					width=0;
					line++;
				}
				width+=f0.charWidth(data[x]);
			}
			if(tagOpen)
				tagOpen=false;
			if(data[x]=='@')
			{
				if(!markerOpen)
				{
					tagOpen=true;
					markerOpen=true;
				}
				else
					markerOpen=false;
			}
			lines[line]+=""+data[x];
		}
		lineHeight=f0.getHeight();
		// Region 4 is the height, so 60 pixels with a 15-pixel font gives 4 lines per page.
		linesPerPage=region[4]/f0.getHeight();
		finished=false;
		topLine=0;
		this.delayCounter=-1;
		waiting=false;
		lineIndex=0;
		charPos=1;
		extraLines=-1;
		partialLine="";
		tagOpen=false;
		tagOpenNext=false;
		skipNext=false;
		cursor=0;
		tagOpenSaved=false;
		cursorSaved=0;
		cursorStart=0;

		style.holdFrames = holdFrames;
		markerOpen=false;
		width=0;
		if(centerOnFirstLine)
		{
			data=lines[0].toCharArray();
			// Each '@' and the character after it are left out of the width. A 60-pixel first line
			// in a 100-pixel region moves originX right by 20.
			for(int x=0;x<data.length;x++)
			{
				if(data[x]=='@'||markerOpen)
				{
					if(!markerOpen)
						markerOpen=true;
					else
						markerOpen=false;
				}
				else
				{
					width+=f0.charWidth(data[x]);
				}
			}
			this.originX+=(this.width-width)/2;
		}
	}

	public final void draw(Graphics screen,int textMode,int color,int stepDelay,int alpha,int face,int fontStyle)
	{
		if(screen==null)
			return;
		style.set(screen, textMode, color, stepDelay, null, face, fontStyle, alpha, 1);
		this.render();
	}

	public final void nextPage()
	{
		switch(style.textMode)
		{
		// Only paged mode turns pages here; the other modes move on inside render, typed mode
		// once this has released the page it stopped on.
		case 0:{
			if(!finished)
			{
				// If the step would go past the last line, topLine is restored, so the final page
				// stays on screen.
				topLine=topLine+linesPerPage;
				if(topLine>=lines.length)
				{
					topLine=topLine-linesPerPage;
				}
				tagOpen=tagOpenNext;
				tagOpenSaved=tagOpen;
				cursorStart=cursorSaved;
			}
			break;}
		// Clearing stopped lets startNextPage begin the next typed page on the following frame.
		case 1:{stopped=false;break;}
		case 2:{break;}
		case 3:{break;}
		default:{break;}
		}
	}

	private void drawLine(String messageValue, int leftOrigin, int topOrigin)
	{
		// lineMode 0 draws with the plain system font and colour, 1 goes through Renderer with
		// face, style and alpha, and 2 draws nothing.
		switch (style.lineMode)
		{
			case 0:{
				style.graphics.setColor(style.color);
				style.graphics.drawString(messageValue,leftOrigin,topOrigin,Graphics.TOP|Graphics.LEFT);
				break;
			}
			case 1:{
				Renderer.drawText(style.graphics,messageValue, leftOrigin, topOrigin,style.face,style.fontStyle,style.color,style.alpha,
						Graphics.TOP|Graphics.LEFT);
				break;
			}
			case 2:{break;}
			default:{break;}
		}
	}

	// Replaces each '&' with the next entry of values; extra '&' are dropped.
	private static String expandAmpersands(String data,String values[])
	{
		// With "A&B&" and values {"x"}, the result is "AxB".
		String ret="";
		int pos=0;
		char[] dataCh=data.toCharArray();
		for(int x=0;x<dataCh.length;x++)
		{
			if(dataCh[x]=='&')
			{
				if(values!=null&&pos<values.length)
				{
					ret+=values[pos];
					pos++;
				}
			}
			else
			{
				ret+=dataCh[x];
			}
		}
		return ret;
	}

	private void startNextPage()
	{
		if(finished)
		{
			return;
		}
		// A new page starts only once typing has filled a page (waiting) and nextPage has cleared
		// stopped.
		if(!waiting || stopped)
		{
			return;
		}
		boolean valid=false;
		topLine+=linesPerPage;
		if(topLine>=lines.length)
		{
			if(topLine==lines.length-1)
			{
				if(lines[topLine]=="")
				{
					valid=false;
				}
				else
				{
					valid=true;
				}
			}
		}
		else
		{
			valid=true;
		}
		// When topLine runs past the last line, the page is not started and topLine goes back to
		// its old value.
		if(valid)
		{
			partialLine="";
			charPos=1;
			lineIndex=topLine;
			extraLines=-1;
			waiting=false;
			delayCounter=-1;
		}
		else
		{
			topLine-=linesPerPage;
		}
	}

	private void render()
	{
		if(lines!=null)
		{
			switch (style.textMode)
			{
			case 0:{
				int cTop=topLine;
				int line=0;
				// Restores the state saved at the top of the page, and later stores the end state
				// for nextPage to carry over.
				tagOpen=tagOpenSaved;
				cursor=cursorStart;
				for(int x=cTop;x<cTop+linesPerPage;x++)
				{
					if(x>=lines.length-1)
					{
						if(line>linesPerPage)
						{
							topLine=lines.length-1;
						}
						finished=true;
					}
					if(x>=lines.length)
					{
						break;
					}
					drawLine(lines[x],originX,originY+line*lineHeight);
					line++;
				}
				cursorSaved=cursor;
				tagOpenNext=tagOpen;
				break;}
			case 1:
			case 3:{
				int line=0;

				// Lines already typed are redrawn first, and the line being typed goes in the row
				// below them.
				for(int x=topLine;x<=topLine+extraLines;x++)
				{
					if(x<lines.length)
					{
						drawLine(lines[x], originX, originY + (line * lineHeight));
						line++;
					}
					if(x>=lines.length-1)
					{
						finished=true;
						waiting=true;
						stopped=true;
						break;
					}
				}
				if(!skipNext)
				{
					if(!waiting)
					{
						// -1 lets the first character appear on the first frame; after that one
						// step runs every style.stepDelay frames.
						if(delayCounter==-1||delayCounter>=style.stepDelay)
						{
							// Each step either adds one character or uses up one pause tick. Once
							// charPos passes the end, the line counts as complete and typing moves
							// to lineIndex+1.
							if(extraLines<linesPerPage-1)
							{
								if(charPos<=lines[lineIndex].length())
								{
									if(pauseTicks==0)
									{
										partialLine+=""+lines[lineIndex].substring(charPos-1,charPos);
										this.pausePunctuation(lines[lineIndex].substring(charPos-1, charPos).toCharArray());
										charPos++;
									}
									else
									{
										pauseTicks--;
									}

									drawLine(partialLine, originX, originY + (line * lineHeight));
								}
								else
								{
									drawLine(partialLine, originX, originY + (line * lineHeight));
									partialLine="";
									charPos=1;

									lineIndex++;
									extraLines++;
								}
								// With 4 lines per page, extraLines reaches 3 when the fourth line
								// completes. Mode 1 then stops; mode 3 moves topLine down one and
								// extraLines back to 2 while unshown lines remain.
								if(extraLines<linesPerPage-1)
								{
									waiting=false;
								}
								else
								{
									// mode 3 scrolls the text up one line instead of stopping
									if(style.textMode==3)
									{
										if(topLine+extraLines+1<lines.length)
										{
											topLine=topLine+1;
											extraLines=extraLines-1;
										}
									}
									else
									{
										waiting=true;
										stopped=true;
									}
								}
							}
							else
							{
								waiting=true;
							}
							delayCounter=0;
						}
						else
						{
							// Between steps the partial line is redrawn so it stays visible.
							if(partialLine!="")
							{
								drawLine(partialLine, originX, originY + (line * lineHeight));
							}
							delayCounter++;
						}
					}
				}
				else
				{
					skipNext=false;
				}
				startNextPage();
				break;}
			case 2:{
				int cTop=topLine;
				int line=0;
				tagOpen=tagOpenSaved;
				cursor=cursorStart;
				// style.shownLines is how many lines are shown; it grows by one every style.stepDelay
				// frames.
				if(this.delayCounter<this.style.stepDelay||finished)
				{
					for(int x=cTop;x<cTop+style.shownLines;x++)
					{
						if(x>=lines.length)
						{
							finished=true;
							break;
						}
						drawLine(lines[x],originX,originY+line*lineHeight);
						line++;
					}
					if(topLine+style.shownLines>=lines.length)
					{
						finished=true;
					}
					delayCounter++;
				}
				else
				{
					for(int x=cTop;x<cTop+style.shownLines;x++)
					{
						if(x>=lines.length)
						{
							finished=true;
							break;
						}
						drawLine(lines[x],originX,originY+line*lineHeight);
						line++;
					}
					if(topLine+style.shownLines>=lines.length)
					{
						finished=true;
					}
					if(!finished)
					{
						style.shownLines++;
					}
					// When the shown lines fill the page, the window moves to the next block of
					// lines and shownLines starts again at 0.
					if(line>=linesPerPage)
					{
						topLine+=line;
						line=0;
						style.shownLines=0;
						break;
					}
					else
					{
						delayCounter=0;
					}
				}
				cursorSaved=cursor;
				tagOpenNext=tagOpen;
				break;}
			default:{break;}
			}
			// style.holdFrames counts down once per frame after the text has finished.
			if(finished&&style.holdFrames>0)
			{
				style.holdFrames--;
			}
		}
	}
}
