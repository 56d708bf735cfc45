/*
 * Shows a WrappedText inside a framed box, visibleCount lines at a time, starting at line
 * scrollOffset. layout wraps the text to the widget width less one corner size, then wraps again
 * narrower to leave room for a scroll bar when the lines exceed visibleCount. Scrolling comes from
 * up and down steps, and touch drags are turned into such steps in onRelease. updateVisibleEnd
 * must follow every change to scrollOffset or lineCount so paint draws the right range. The menu
 * key opens a TextInputForm holding the full text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Widget{
    private TextInputForm inputForm = null;
    private WrappedText textBlock = null;

    private int visibleCount = 0;

    private int align = 0;

    private int lineCount = 0;

    private int scrollOffset = 0;
    private int visibleEnd = 0;

    private boolean scrollingDown = false;
    
    private int dragStart = 0;

    public ScrollList(Screen parent, WrappedText textBlock, int visibleCount, int align){
        super(parent, new WrappedText(-1, parent.font));
        this.textBlock = textBlock;

        this.visibleCount = visibleCount;

        this.align = align;
        this.lineCount = this.textBlock.getLineCount();
        // the menu key shows the whole text in the phone's own text box
        this.inputForm = new TextInputForm(parent.font, "", textBlock.toString(), textBlock.toString().length(), (byte) 0);

		updateVisibleEnd();
    }

    private void updateVisibleEnd(){
		// Index of the last visible line, clamped, e.g. offset 3 with 5 visible and 6 lines gives
		// 7, clamped to 5.
		this.visibleEnd = this.scrollOffset + (this.visibleCount - 1);

		if(this.visibleEnd > this.lineCount - 1){
			this.visibleEnd = this.lineCount - 1;
		}
    }

    final int getWidth(){
        // Adds the width of corner frame 27 and, only when scrolling is needed, the scroll bar
        // with its padding.
        return this.textBlock.getMaxWidth() + ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(27) + (this.lineCount > this.visibleCount ? ItemSizes.scrollBarPadding[this.screen.styleId] + MultiTypeMap.getScrollBarWidth(this.screen.styleId): 0);
    }
    final int getHeight(){
        // getRowOffset(visibleCount) is the height of that many lines, including the one-pixel
        // gaps between them.
        return this.textBlock.getRowOffset(this.visibleCount) + ResourceCache.guiSprites[this.screen.styleId].getFrameHeight(27);
    }

    protected final void layout(){
		int cornerSize = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(27);
		this.textBlock.layout(super.width - cornerSize);
		this.lineCount = this.textBlock.getLineCount();
		// The narrower second pass can produce more lines, so lineCount is read again from it.
		if(this.lineCount > this.visibleCount){
			this.textBlock.layout(super.width - cornerSize - ItemSizes.scrollBarPadding[this.screen.styleId] - MultiTypeMap.getScrollBarWidth(this.screen.styleId));
			this.lineCount = this.textBlock.getLineCount();
		}
		updateVisibleEnd();
    }

    final boolean isSelectable(){
        return true;
    }

    final boolean hasRows(){
		return true;
	}

    final void stepUp(){
		if(this.scrollOffset < 0){
			// A negative offset jumps to the last full page, e.g. 10 lines with 4 visible give
			// offset 6.
			this.scrollOffset = this.lineCount > this.visibleCount ? this.lineCount - this.visibleCount : 0;
			this.scrollingDown = true;
			this.updateVisibleEnd();
			this.needsRedraw = true;
		}
		else if(this.scrollOffset > 0){
			--this.scrollOffset;
			this.updateVisibleEnd();
			this.needsRedraw = true;
		}
		else{
			// At the top the flag clears, so the next stepDown only sets it again rather than
			// scrolling.
			this.scrollingDown = false;
		}
    }

    final void stepDown(){
 		if(this.scrollOffset < 0){
			this.scrollOffset = 0;
			this.updateVisibleEnd();
			this.needsRedraw = true;
		}
		else if(this.scrollingDown){
			if(this.scrollOffset + this.visibleCount < this.lineCount){
				++this.scrollOffset;
				updateVisibleEnd();
				this.needsRedraw = true;
			}
			else{
				this.scrollingDown = false;
			}
		}
		else{
			this.scrollingDown = true;
		}
    }

    final boolean canStepUp(){
        return (this.scrollOffset > 0);
    }
    final boolean canStepDown(){
        return (this.scrollOffset >= 0) && (this.scrollOffset + this.visibleCount < this.lineCount);
    }

 final boolean contains(int x, int y) {
		// Strict comparisons leave the box's edge pixels outside.
		if (x > super.x && x < super.x + getWidth() && y > super.y && y < super.y + getHeight())
			return true;
		else
			return false;
	}

	final void onPress(int x, int y){
		if(KeyState.touchState == 2){
			// A tap sets scrollingDown so the first downward step scrolls at once.
			this.scrollingDown = true;
			KeyState.touchState = 0;
		}	
	}

	final void onRelease(int x, int y){
		if(KeyState.touchState == 1){
			// Touch state 1 records the y position where the drag began.
			dragStart = KeyState.touchY;
			KeyState.touchState = 0;
		}
		else if(KeyState.touchState == 3){
			// scroll one row per row height dragged
			int step = textBlock.getBlockOffset(0, 0);
			int nTimes = (dragStart - KeyState.touchY) / step;
			for(int i = 0; i < nTimes; ++i){
				this.stepDown();
				dragStart -= step;
			}
			// If the drag went up, the remainder left is under one step, so this count truncates
			// to zero; only a downward drag scrolls up.
			nTimes = (KeyState.touchY - dragStart) / step;
			for(int i = 0; i < nTimes; ++i){
				this.stepUp();
				dragStart += step;
			}
			KeyState.touchState = 0;
		}
		else if(KeyState.touchState == 2){
			KeyState.touchState = 0;
		}
			
	}

	final void onTick(){}

    final void onUpdate(){
		if((KeyState.menuHeld)){
			KeyState.clearKeys();
			this.inputForm.show();
		}
    }

    final void paint(Graphics g, int offsetX, int offsetY){
		int x = super.x + offsetX;
		int y = super.y + offsetY;
		int cornerSize = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(27);
		int w = this.getWidth();
		int h = this.getHeight();
		int textBlockH = this.textBlock.getHeight();

		// Frame 27 is drawn at the top-left and frame 28 at y + h - 1; both are repeated with
		// transform 2 at the right edge, x + w - 1.
		ResourceCache.guiSprites[this.screen.styleId].frame = 27;
		ResourceCache.guiSprites[this.screen.styleId].transform = 0;
		ResourceCache.guiSprites[this.screen.styleId].offsetX = x;
		ResourceCache.guiSprites[this.screen.styleId].offsetY = y;
		ResourceCache.guiSprites[this.screen.styleId].draw(g);

		ResourceCache.guiSprites[this.screen.styleId].frame = 28;
		ResourceCache.guiSprites[this.screen.styleId].offsetY += h - 1;
		ResourceCache.guiSprites[this.screen.styleId].draw(g);

		ResourceCache.guiSprites[this.screen.styleId].frame = 27;
		ResourceCache.guiSprites[this.screen.styleId].transform = 2;
		ResourceCache.guiSprites[this.screen.styleId].offsetX = x + w - 1;
		ResourceCache.guiSprites[this.screen.styleId].offsetY = y;
		ResourceCache.guiSprites[this.screen.styleId].draw(g);

		ResourceCache.guiSprites[this.screen.styleId].frame = 28;
		ResourceCache.guiSprites[this.screen.styleId].offsetY += h - 1;
		ResourceCache.guiSprites[this.screen.styleId].draw(g);

		g.setColor(GameResources.scrollListFillColors[this.screen.styleId]);
		// Three rectangles fill the box between the corners: a top strip, a full-width middle and
		// a bottom strip.
		g.fillRect(x + cornerSize, y, w - (cornerSize << 1), cornerSize);
		g.fillRect(x, y + cornerSize, w, h - (cornerSize << 1));
		g.fillRect(x + cornerSize, y + h - cornerSize, w - (cornerSize << 1), cornerSize);

		// The scroll position goes in as a percentage, e.g. offset 3 with 12 lines and 6 visible
		// gives 3*100/6 = 50; the condition keeps the divisor above zero.
		if(this.lineCount > this.visibleCount)
			MultiTypeMap.drawScrollBar(g, x + w - (cornerSize >> 1) - ItemSizes.scrollBarPadding[this.screen.styleId] - MultiTypeMap.getScrollBarWidth(this.screen.styleId), y + (cornerSize >> 1), this.textBlock.getHeight(), this.textBlock.getBlockOffset(0, this.visibleCount - 1), this.scrollOffset * 100 / (this.lineCount - this.visibleCount), this.screen.styleId);

		// Text shorter than the box is centred vertically; otherwise it is inset by half a corner.
		this.textBlock.drawLines(g, x + (cornerSize >> 1), y + (textBlockH <= h ? ((h - textBlockH) >> 1) : (cornerSize >> 1)), this.scrollOffset, this.visibleEnd, this.align);
    }

	final void paintOverlay(Graphics g, int offsetX, int offsetY){
		IniFile.drawFrame(g, super.x + offsetX - 1, y + offsetY - 1, getWidth() + 2, getHeight() + 2, screen.styleId);
	}
}
