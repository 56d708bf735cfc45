/*
 * Shows a selectable grid of rows by columns cells, each drawn as a frame of one sprite, with the
 * selection moved by keys or touch. The cell size is the width of frame 0. The gap between cells
 * is the width left after the cells, shared evenly among columns + 1 gaps; every geometry method
 * recomputes it the same way, so they agree while width and the sprite stay unchanged.
 * selectedIndex is row-major, with -1 meaning no selection. The menu key reports actionId to the
 * parent screen through notify.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridMenu extends Widget{
    public int selectedIndex = -1;

    private Sprite cellSprite = null;

    private int rows = 0;
    private int columns  = 0;

    private int actionId = 0;

    public GridMenu(Screen parent, Sprite cellSprite, int columns, int rows, int actionId){
        super(parent, new WrappedText(Texts.select, parent.font));
        this.rows = rows;
        this.columns = columns;
        this.cellSprite = cellSprite;
        this.actionId = actionId;
    }

    final int getWidth(){
		return this.width;
	}
	final int getHeight(){
		int cellSize = this.cellSprite.getFrameWidth(0);
		// E.g. width 100, cell 20 and 3 columns give spacing (100-60)/4 = 10, so 2 rows are 40 +
		// 30 = 70 high.
		int cellSpacing = (this.width - (cellSize * columns)) / (this.columns + 1);		
		return (cellSize * this.rows) + (cellSpacing * (this.rows + 1));
	}
	protected final void layout(){}
	final boolean isSelectable(){
		return true;
	}
    final void onFocusLost(){
		this.selectedIndex = - 1;
		this.needsRedraw = true;
	}
	final boolean hasRows(){
		return true;
	}
	final void stepUp(){
		// Inside the grid, up moves one row back, and from the top row it clears the selection;
		// with no selection, entering from below selects the last cell.
		if ((this.selectedIndex >= 0) && (this.selectedIndex < (this.rows * this.columns))){
			if (this.selectedIndex >= this.columns)
				this.selectedIndex -= this.columns;
			else
				this.selectedIndex = -1;
		}
		else{
			this.selectedIndex = (this.rows * this.columns) - 1;
		}
		this.needsRedraw = true;
	}
	final void stepDown(){
		// With no selection, stepping down enters at cell 0; otherwise it adds one row, and
		// canStepDown reports whether a row below exists.
		if ((this.selectedIndex >= 0) && (this.selectedIndex < (this.rows * this.columns)))
			this.selectedIndex += this.columns;
		else
			this.selectedIndex = 0;
		this.needsRedraw = true;
	}
	final int getY(){
		int cellSize = this.cellSprite.getFrameWidth(0);
		int cellSpacing = (this.width - (cellSize * columns)) / (this.columns + 1);
		// Top of the selected row: one gap, then a cell plus a gap for each row above. Integer
		// division makes -1 / columns equal 0, so no selection maps to the first row.
		int top = super.y + cellSpacing;
		for (int it = 0; it < (this.selectedIndex / this.columns); ++it)
			top += cellSize + cellSpacing;
		return top;
	}
	final int getBottom(){
		int cellSize = this.cellSprite.getFrameWidth(0);
		int cellSpacing = (this.width - (cellSize * columns)) / (this.columns + 1);
		int bottom = super.y + cellSpacing;
		// As getY but one row further, giving the bottom of the selected row plus the gap under
		// it.
		for (int it = 0; it <= (this.selectedIndex / this.columns); ++it)
			bottom += cellSize + cellSpacing;
		return bottom;
	}
	final boolean canStepUp(){
		return ((this.selectedIndex >= this.columns) && (this.selectedIndex <= ((this.rows * this.columns) - 1)));
	}
	final boolean canStepDown(){
		// True only when a row lies below the selection, i.e. the index is at most
		// (rows-1)*columns - 1.
		return ((this.selectedIndex >= 0) && (this.selectedIndex <= (((this.rows - 1) * this.columns) - 1)));
	}
	final boolean contains(int x, int y){
		return (this.cellIndexAt(x, y) != -1);
	}

	private int cellIndexAt(int x, int y){
		int cellSize = this.cellSprite.getFrameWidth(0);
		int cellSpacing = (this.width - (cellSize * columns)) / (this.columns + 1);
		// Edges are inclusive, so a point on a cell border hits that cell, while points in the
		// gaps give -1.
		for(int r = 0; r < this.rows; ++r){
			for(int c = 0; c < this.columns; ++c){
				int thisCellX = super.x + (c * cellSize) + (cellSpacing * (c + 1));
				int thisCellY = super.y + (r * cellSize) + (cellSpacing * (r + 1));
				if(x >= thisCellX && x <= thisCellX + cellSize && y >= thisCellY && y <= thisCellY + cellSize){
					return (r * this.columns) + c;
				}
			}
		}
		return -1;
	}

	final void onPress(int x, int y){
		// Acts only in touch state 2; resetting it to 0 marks the touch as handled.
		if(KeyState.touchState == 2){
			int i = this.cellIndexAt(x, y);
			if(i != -1){
				this.selectedIndex = i;
				this.needsRedraw = true;
				KeyState.touchState = 0;
			}
		}
	}
	
	final void onRelease(int x, int y){
		if(KeyState.touchState == 2){
			int i = this.cellIndexAt(x, y);
			// Releasing on the cell already selected counts as activation, passed on by setting
			// starHeld; a release elsewhere just selects the cell under it.
			if(i != -1 && this.selectedIndex == i){
				KeyState.starHeld = true;
				KeyState.touchState = 0;
			}
			else{
				this.onPress(x, y);
			}
		}
	}

    final void onUpdate(){
		if ((KeyState.leftHeld)){
			KeyState.clearKeys();
			// Left and right step through cells in row-major order, crossing rows but stopping at
			// the first and last cell; clearing the keys makes one press move once.
			if ((this.selectedIndex > 0) && (this.selectedIndex < (this.rows * this.columns))){
				-- this.selectedIndex;
				this.needsRedraw = true;
			}
		}
		if ((KeyState.rightHeld)){
			KeyState.clearKeys();
			if ((this.selectedIndex >= 0) && (this.selectedIndex < ((this.rows * this.columns) - 1))){
				++ this.selectedIndex;
				this.needsRedraw = true;
			}
		}
		if((KeyState.menuHeld)){
			KeyState.clearKeys();
			this.screen.notify(this, this.actionId);
		}
    }

    final void paint(Graphics g, int offsetX, int offsetY){
		int cellSize = this.cellSprite.getFrameWidth(0);
		int cellSpacing = (this.width-(cellSize * this.columns)) / (this.columns + 1);
		for(int r = 0; r < this.rows; ++r){
			for(int c = 0; c < this.columns; ++c){
				// Cell index i draws frame i+1, so a 2-column grid draws frames 1 and 2 in its
				// first row and 3 and 4 in its second.
				this.cellSprite.frame = r * this.columns + c + 1;
				this.cellSprite.offsetX = x + offsetX + (c * cellSize) + (cellSpacing * (c + 1));
				this.cellSprite.offsetY = y + offsetY + (r * cellSize) + (cellSpacing * (r + 1));
				this.cellSprite.draw(g);
			}
		}
    }

	final void paintOverlay(Graphics g, int offsetX, int offsetY){
		offsetX += super.x;
		offsetY += super.y;
		// Splits the index into row and column, e.g. index 4 in 3 columns is row 1, column 1.
		int selectedY = this.selectedIndex / this.columns;
		int selectedX = this.selectedIndex - (selectedY*this.columns);
		int cellSize = this.cellSprite.getFrameWidth(0);
		int cellSpacing = (this.width - (cellSize * this.columns)) / (this.columns + 1);
		g.setColor(16777215);
		// Two nested rectangles, 1 and 2 pixels outside the cell, form a 2-pixel white border.
		g.drawRect(offsetX + ((selectedX) * cellSize) + ((selectedX + 1) * cellSpacing) - 1, offsetY + ((selectedY) * cellSize) + ((selectedY + 1) * cellSpacing) - 1, cellSize + 1, cellSize + 1);
		g.drawRect(offsetX + ((selectedX) * cellSize) + ((selectedX + 1) * cellSpacing) - 2, offsetY + ((selectedY) * cellSize) + ((selectedY + 1) * cellSpacing) - 2, cellSize + 3, cellSize + 3);
	}
}
