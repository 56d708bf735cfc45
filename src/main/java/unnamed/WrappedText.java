/*
 * Holds text as an array of renderer codes and wraps it into lines no wider than maxWidth. Each
 * line is a row of three shorts: the start index, the inclusive end index and the pixel width,
 * which drawLines uses for alignment. Constructors take codes from the text table through
 * readGlyphs or from a String through toCodes, then wrap to the screen width; changing the text
 * wraps it again. An inline sprite mark is followed by a code that selects its frame; it is
 * measured from spriteSet when one is set, and as two spaces otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WrappedText{ 
	private short[][] lines = null;
	private TextRenderer renderer = null;
	private Sprite spriteSet = null;
	private short[] chars = null;
	private int maxWidth = 0;
	private int totalHeight = 0;

	public WrappedText(int textId, TextRenderer renderer){
		if(textId == - 1){
			this.chars = new short[0];
		}
		else{	
			this.chars = renderer.readGlyphs(ResourceCache.textTable[textId]);
		}
		this.renderer = renderer;
		this.layout(Config.scrWidth);
	}

	public WrappedText(int textId, Sprite spriteSet, TextRenderer renderer){
		if(textId == - 1){
			this.chars = new short[0];
		}
		else{	
			this.chars = renderer.readGlyphs(ResourceCache.textTable[textId]);
		}
		this.spriteSet = spriteSet;
		this.renderer = renderer;
		this.layout(Config.scrWidth);
	}

	public WrappedText(String str, TextRenderer renderer){
		if(str == null){
			str = new String();
		}
		this.chars = renderer.toCodes(str);
		this.renderer = renderer;
		this.layout(Config.scrWidth);
	}

	public final void setText(String str){
		this.chars = this.renderer.toCodes(str);
		this.layout(Config.scrWidth);
	}

	public final void appendBlock(WrappedText block){
		this.appendChars(block.chars);
	}

	public final void appendText(String str){
		this.appendChars(this.renderer.toCodes(str));
	}

	public final void appendChars(short[] extChars){
		// Joins the codes and wraps again at the current maxWidth, not at the screen width.
		short[] newChars = new short[this.chars.length + extChars.length];
		System.arraycopy(this.chars, 0, newChars, 0, this.chars.length);
		System.arraycopy(extChars, 0, newChars, this.chars.length, extChars.length);
		this.chars = newChars;
		this.layout(this.maxWidth);
	}

	public final void layout(int maxWidth){
		int lineIdx = 0;
		int lineWidth = 0;
		boolean justSplit = false;
		boolean lineDone = false;
		short phraseStart = -1;
		short phraseEnd = -1;
		this.maxWidth = maxWidth;
		this.lines = new short[][]{{0, 0, 0}};
		for(short i = 0; i < this.chars.length; ++i){
			short c = this.chars[i];
			if(phraseStart == -1){
				// spaces right after a wrap do not start the next line
				if(justSplit && this.renderer.isSpace(c)){
					continue;
				}
				justSplit = false;
				phraseStart = i;
				lineWidth = 0;
			}
			if(this.renderer.isLineBreak(c)){
				// A line break ends the line just before it, unless it follows a space or another
				// break; then the last recorded word end is kept, and an empty line ends at its
				// own start.
				if(i > 0 && !this.renderer.isLineBreak(this.chars[i-1]) && !this.renderer.isSpace(this.chars[i-1])){
					phraseEnd = (short)(i-1);
				}
				if(phraseEnd == -1){
					phraseEnd = phraseStart;
				}
				lineDone = true;
			}
			else{
				boolean isSprite = this.renderer.isSpriteMark(c);
				boolean isSpace = this.renderer.isSpace(c);
				int charWidth;
				if(isSprite){
					// The code after a sprite mark is consumed here and selects the frame whose
					// width is counted.
					++i;
					if(this.spriteSet == null){
						charWidth = this.renderer.spacing<<1;
					}
					else{
						charWidth = this.spriteSet.getFrameWidth(this.chars[i]-271);
					}
				}
				else{
					charWidth = this.renderer.charWidth(this.chars[i]);
				}
				lineWidth += charWidth;
				if(lineWidth > maxWidth){
					lineDone = true;
					justSplit = true;
					// If no word has ended on this line yet, or the overflowing character is a
					// space, the line ends just before it and the loop carries on from that
					// character.
					if(phraseEnd == -1 || isSpace){
						-- i;
						phraseEnd = i;
					}
					else{
						// a word too wide for a line of its own is split here,
						// otherwise the line ends at the last word boundary
						int extraWidth = 0;
						boolean full = false;
						// Estimates the width of the word after the last word end, skipping the
						// spaces before it and stopping once it reaches maxWidth.
						for(int j = (phraseEnd == -1 ? 0 : phraseEnd+1); j < this.chars.length && extraWidth < maxWidth; ++j){
							if(!full){
								if(!this.renderer.isSpace(this.chars[j])){
									full = true;
								}
								continue;
							}
							if(this.renderer.isSpriteMark(this.chars[j])){
								++j;
								if(this.spriteSet == null){
									extraWidth += this.renderer.spacing<<1;
								}
								else{
									extraWidth += this.spriteSet.getFrameWidth(this.chars[j]-271);
								}
							}
							else if(this.renderer.isLineBreak(this.chars[j]) || this.renderer.isSpace(this.chars[j])){
								break;
							}
							else{
								extraWidth += this.renderer.charWidth(this.chars[j]);
							}
						}
						// A word wider than a line is cut before the overflowing character, and
						// before its mark too for a sprite; otherwise i returns to the last word
						// end, so the loop's increment starts the word on the next line.
						if(extraWidth > maxWidth){
							--i;
							if(isSprite){
								--i;
							}
							phraseEnd = i;
						}
						else{
							i = phraseEnd;
						}
					}
				}
				else if(!isSpace && (i == this.chars.length - 1 || (i < this.chars.length - 1 && this.renderer.isSpace(this.chars[i+1])))){
					phraseEnd = i;
				}
			}

			// The final character closes whatever line is open.
			if(i == this.chars.length - 1 && phraseStart != -1){
				lineDone = true;
			}
			if(lineDone){
				if(lineIdx >= this.lines.length){
					this.growLines(this.lines.length + 10);
				}
				this.lines[lineIdx][0] = phraseStart;
				this.lines[lineIdx][1] = phraseEnd;
				this.lines[lineIdx][2] = this.renderer.measureRun(this.chars, this.lines[lineIdx][0], this.lines[lineIdx][1]);
				// the renderer measures no inline sprite: add the widths it is drawn with
				for(int j = phraseStart; j < phraseEnd && this.spriteSet != null; ++j){
					if(this.renderer.isSpriteMark(this.chars[j])){
						this.lines[lineIdx][2] += this.spriteSet.getFrameWidth(this.chars[++j]-271);
					}
				}
				++lineIdx;
				phraseStart = -1;
				phraseEnd = -1;
				lineDone = false;
			}
		}
		// Trims the spare rows left after growing in steps of 10.
		if(this.lines.length > 1 && lineIdx < this.lines.length){
			this.growLines(lineIdx);
		}
		// For a single line, the running lineWidth replaces the measured width.
		if(this.lines.length == 1){
			this.lines[0][2] = (short)lineWidth;
			this.totalHeight = this.renderer.baseHeight;
		}
		else{
			// E.g. 3 lines at baseHeight 12 give 36 + 2 = 38.
			this.totalHeight = this.lines.length * this.renderer.baseHeight + (this.lines.length - 1);
		}
	}

	private void growLines(int sz){
		short[][] newLines = new short[sz][3];
		if(newLines.length > this.lines.length){
			System.arraycopy(this.lines, 0, newLines, 0, this.lines.length);
		}
		else{
			System.arraycopy(this.lines, 0, newLines, 0, newLines.length);
		}
		this.lines = newLines;
	}

	public final int getMaxWidth(){
		return this.maxWidth;
	}

	public final int getLineWidth(int i){
		return this.lines[i][2];
	}

	public final int getHeight(){
		return this.totalHeight;
	}

	public final int getBlockOffset(int start, int end){
		 // end is inclusive, so rows 0 to end count end + 1 lines, e.g. (0, 2) at 12 pixels gives
		 // 36 + 2 = 38, and (0, 0) gives one line height.
		 ++end;
		return end * this.renderer.baseHeight + (end > 1 ? end - 1 : 0);
	}

	public final int getRowOffset(int end){
		return end * this.renderer.baseHeight + (end > 1 ? end - 1 : 0);
	}

	public final int getLineCount(){
		return this.lines.length;
	}

	public final String toString(){
		return this.renderer.toText(this.chars);
	}

	public final void drawAll(Graphics g, int x, int y, int anchor){
		this.drawLines(g, x, y, 0, this.lines.length - 1, anchor);
	}

	public final void drawLines(Graphics g, int x, int y, int start, int end, int anchor){
		if(this.chars.length == 0){
			return;
		}
		for(int it = start; it <= end; ++it){
			int row = it - start;
			int dx = 0;
			// anchor 0 centers the line, 2 aligns it right
			if(anchor == 0){
				// Subtraction binds before the shift, e.g. maxWidth 100 and a line of 60 give dx
				// 20 when centred and 40 when aligned right.
				dx = this.maxWidth - this.lines[it][2] >> 1;
			}
			else if(anchor == 2){
				dx = this.maxWidth - this.lines[it][2];
			}
			// Row y offsets, e.g. at baseHeight 12: row 0 at 0, row 1 at 12, row 2 at 25.
			this.renderer.drawText(g, x + dx, y + row * this.renderer.baseHeight + (row > 0 ? row - 1 : row), this.chars, this.spriteSet, this.lines[it][0], this.lines[it][1]);
		}
	}
}
