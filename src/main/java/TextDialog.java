/*
 * Keeps one dialog at a time in static fields and draws it in one of three modes: a menu of items
 * (1), a text screen with a header (2), or a sliding bordered text box (3); mode 0 draws nothing.
 * init must run first, because it sets the fonts, the colour palette and the arrow image that
 * every drawing path reads. Each show method calls reset and then sets the geometry and header.
 * setBodyText or setItemImageAndText then fill in the content, and draw dispatches on mode every
 * frame. scrollBy, advance and slideX move the page index or the dialog position between frames.
 * wrapText splits text into pages of lines that fit a pixel width, using literal two-character \n
 * and \p markers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextDialog {

	/**
	 * Set, together with the saved* copies below, when showSlideDialog runs while
	 * SettingsStore.activeState is 1; reset clears it only in that same state.
	 */
	public static boolean capturing = false; 
	public static int savedX = 0;
	public static int savedY = 0;
	public static int savedWidth = 0;
	public static int savedHeight = 0;
	public static int savedBorderFlag = 0;
	public static int savedLayout = 0;
	public static int savedTextColor = 0;
	/**
	 * Holds the last body text passed to setBodyText, recorded only while
	 * SettingsStore.activeState is 1.
	 */
	public static String lastText=null;
	
	private static Image headerImage = null;
	private static String[] headerLines = null;

	/**
	 * Palette passed to init; the drawing code reads index 0 for header text, 1 for default body
	 * text, 5 for the box fill and 9 for its border.
	 */
	private static int[] colors = null;

	/**
	 * 1 menu, 2 text screen, 3 slide box; reset sets 0, which draw ignores.
	 */
	private static int mode = -1;

	private static int layout = 0;

	private static boolean scrollable = false;
	/**
	 * Index of the page in bodyLines being shown, kept in 0..pages-1 by scrollBy.
	 */
	private static int scrollIndex = 0;

	private static Image arrowImage = null;

	/**
	 * True once the last page is reached, or at once when the text fits on a single page.
	 */
	private static boolean atEnd = false;

	private static int itemCount = 0;

	/**
	 * Highlighted menu row, copied from SettingsStore.selectedItem each time scrollBy runs.
	 */
	private static int selectedIndex = 0;
	/**
	 * 0 means header paging has not started; drawHeader stamps the current time on first use.
	 */
	private static long scrollStartTime = 0;

	private static Image[] itemImages = null;
	private static String[][] itemLines = null;
	private static int[] itemFlags = null;

	/**
	 * Running maxima over item images added so far; they widen the menu rows and narrow the wrap
	 * width of later items.
	 */
	private static int maxItemImageHeight = 0;
	private static int maxItemImageWidth = 0;

	/**
	 * Pages of wrapped body lines, as returned by wrapText.
	 */
	private static String[][] bodyLines = null;

	/**
	 * Usable text width: dialog width minus 8 pixels of padding on each side.
	 */
	private static int textWidth = -1;
	private static int dialogHeight = -1;
	private static int dialogX = -1;
	private static int dialogY = -1;

	private static int dialogWidth = -1;

	private static int borderFlag = -1;
	/**
	 * -1 means drawBody uses colors[1]; any other value is drawn as an RGB colour.
	 */
	private static int textColor = -1;
	private static Font headerFont;
	private static Font bodyFont;
	/**
	 * True when the header was given no text, so the image is drawn centred instead of at the
	 * top-left corner.
	 */
	private static boolean headerIsImage = false;
	/**
	 * Countdown that slideX spends while the box rests at x = 0; showSlideDialog starts it at 500.
	 */
	private static int pauseFrames = 0;

	/**
	 * Largest number of lines on any page of the current body text; advance uses it to decide when
	 * scrolling is done.
	 */
	private static int maxLines = 0;
	/**
	 * Y of the first menu row.
	 */
	private static byte menuTop = 40;

	public static final void init(int[] colors) {

		// Both fonts are monospace, so wrapText widths depend only on character count.
		headerFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		bodyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		TextDialog.colors = colors;

		// Arrow strip drawn by drawArrow and drawArrowBelow through 13x13 clips.
		arrowImage = ResourceLoader.getCachedImage(0);
		SettingsStore.changed = true;
	}

	public static final void draw(Graphics graphics) {

		// Modes 0 and unknown values draw nothing, but the flag below is still cleared.
		switch (mode) {

		case 1:
			try {
				drawMenu(graphics);
			} catch (Exception e) {
				System.out.println("draw.drawMenu:" + e);
			}
			break;

		case 2:
			drawTextScreen(graphics);
			break;
		case 3:
			drawSlideBox(graphics);
			break;
		}

		// drawTextScreen and drawSlideBox return early while this is false, so each of them paints
		// once per request.
		SettingsStore.redrawDialog = false;
	}

	public final static void showMenu(int itemCount, Image menuItemImage, String title, int layout, int x, int y,
			int width, int height, boolean scrollable) {

		// The itemCount parameter only sizes the three item arrays; the field is counted up again
		// by setItemImageAndText.
		TextDialog.itemCount = 0;
		reset();

		TextDialog.itemImages = new Image[itemCount];
		TextDialog.itemLines = new String[itemCount][];
		TextDialog.itemFlags = new int[itemCount];

		TextDialog.dialogX = x;
		TextDialog.dialogY = y;

		TextDialog.dialogWidth = width;
		// A width of -1 means full screen width, and the result is then clipped so the menu ends
		// at the right screen edge.
		if (dialogWidth == -1)
			dialogWidth = GameMIDlet.screenWidth;
		TextDialog.dialogWidth = Math.min(dialogWidth, GameMIDlet.screenWidth - dialogX);

		TextDialog.dialogHeight = height;
		if (dialogHeight == -1)
			dialogHeight = GameMIDlet.screenHeight;

		// mode must be 1 before items are added, because setItemImageAndText ignores calls in any
		// other mode.
		mode = 1;
		TextDialog.layout = layout;
		setHeader(menuItemImage, title);
		// Restarts the header line paging from its first line.
		scrollStartTime = 0;
		SettingsStore.changed = true;
	}

	public final static void showDialog(Image headerImage, String headerText, int layout, int x, int y, int width,
			int height) {
		reset();
		mode = 2;
		setHeader(headerImage, headerText);
		// The body starts below a 30-pixel header band, or below a taller header image. For
		// example, y = 10 with a 40-pixel image becomes y = 40.
		int headerHeight = 30;
		if (headerIsImage && headerImage != null)
			headerHeight = Math.max(headerHeight, headerImage.getHeight());

		y = Math.max(headerHeight, y);
		if (height == -1)
			height = GameMIDlet.screenHeight;

		if (width == -1)
			width = GameMIDlet.screenWidth;

		// Keeps 20 pixels free at the bottom; with a 220-pixel screen and y = 40 the height is
		// capped at 160.
		int maxHeight = GameMIDlet.screenHeight - y - 20;
		setLayout(x, y, width, Math.min(maxHeight, height), 255, layout);
		SettingsStore.changed = true;

	}

	public final static void slideX(int speed) {
		// Moves by speed until the box is within one step of x = 0 while pauseFrames is non-zero.
		// It then snaps to 0 and spends speed from pauseFrames on each call. For example, with x =
		// -3, speed 4 and 500 pause frames, x becomes 0 and pauseFrames 496; after 125 such calls
		// pauseFrames reaches 0 and the box moves on.
		if (!(Math.abs(dialogX) <= Math.abs(speed) && pauseFrames != 0)) {
			dialogX += speed;
		} else {
			dialogX = 0;
			pauseFrames -= speed;
			// With a positive speed that does not divide the remainder, e.g. 2 - 3, the counter is
			// set to speed so the next step lands exactly on 0.
			if (pauseFrames < 0)
				pauseFrames = speed;

		}
	}

	public final static void showSlideDialog(int x, int y, int width, int height, int borderFlag, int layout,
			int textColor) {
		reset();
		mode = 3;
		TextDialog.setLayout(x, y, width, height, borderFlag, layout);
		TextDialog.textColor = textColor;
		SettingsStore.changed = true;
		// In activeState 1 the parameters are copied into the public saved* fields and capturing
		// is set.
		if (SettingsStore.activeState == 1) {
			savedX=x;
			savedY=y;
			savedWidth=width;
			savedHeight=height;
			savedBorderFlag=borderFlag;
			savedLayout=layout;
			savedTextColor=textColor;
			capturing=true;
		}
		// Starts the rest period that slideX spends once the box reaches x = 0.
		pauseFrames = 500;

	}

	public final static void clear() {
		reset();
		SettingsStore.changed = true;
	}

	/**
	 * Returns every piece of dialog state to empty, with mode 0 and geometry -1, so a following
	 * show call starts from a known state.
	 */
	private final static void reset() {
		mode = 0;
		headerImage = null;
		headerLines = null;
		atEnd = false;
		scrollIndex = 0;
		selectedIndex = 0;
		itemCount = 0;
		itemImages = null;
		itemLines = null;
		itemFlags = null;
		maxItemImageHeight = 0;
		maxItemImageWidth = 0;
		bodyLines = null;
		textWidth = -1;
		dialogX = dialogY = dialogWidth = dialogHeight = borderFlag = textColor = -1;
		scrollable = false;
		
		// capturing survives a reset in any other activeState.
		if (SettingsStore.activeState == 1) {
			capturing = false;
		}
		
	}

	public final static void setItemImageAndText(int index, Image image, String text, int flag) {

		if (mode != 1) {
			return;
		}

		// Null images are allowed and leave the maxima unchanged.
		if (image != null) {
			maxItemImageHeight = Math.max(maxItemImageHeight, image.getHeight());
			maxItemImageWidth = Math.max(maxItemImageWidth, image.getWidth());
		}

		// The count grows by one per new index, so items are added in index order from 0. Setting
		// an existing index again replaces it without changing the count. index must be below the
		// size given to showMenu.
		if (index + 1 > itemCount)
			itemCount++;

		itemImages[index] = image;
		// Wrap width is the dialog width minus 16 pixels of padding and the widest image so far,
		// e.g. 176 - 16 - 20 = 140; drawMenu only draws the first wrapped line.
		itemLines[index] = wrapLine(text, dialogWidth - 2 * (4 + 4) - maxItemImageWidth, bodyFont);
		itemFlags[index] = flag;

	}

	public final static void setBodyText(String text) {
		// Rows per page leave 40 pixels for padding and arrows; for example a 160-pixel dialog
		// with a 13-pixel font gives 120 / 13 = 9 rows.
		int maxRowCount = (dialogHeight - (4 + 4) * 3 - 16) / bodyFont.getHeight();
		bodyLines = TextDialog.wrapText(text, maxRowCount, textWidth, bodyFont);

		int maxLineLength = 0;
		for (int i = 0; i < bodyLines.length; i++) {
			if (bodyLines[i].length > maxLineLength)
				maxLineLength = bodyLines[i].length;
		}
		maxLines = maxLineLength;

		// Only multi-page text becomes scrollable; single-page text is marked as already at the
		// end.
		if (bodyLines.length > 1) {
			scrollable = true;
			scrollIndex = 0;
		} else {
			atEnd = true;
		}

		SettingsStore.changed = true;
		if(SettingsStore.activeState==1) {
			lastText = text;
		}
	}

	public final static void scrollBy(int diff) {
		// Clamps to the first and last page, so a large diff in either direction simply stops
		// there.
		if (scrollable) {
			scrollIndex += diff;
			scrollIndex = Math.max(0, scrollIndex);
			scrollIndex = Math.min(bodyLines.length - 1, scrollIndex);
			atEnd = scrollIndex == bodyLines.length - 1;
		}

		SettingsStore.changed = true;
		selectedIndex = SettingsStore.selectedItem;

	}

	/**
	 * Read by drawBody to choose which bottom arrow to draw.
	 */
	public final static boolean isAtEnd() {
		return atEnd;
	}

	// ---------------- private -----------------------------------

	private final static void setHeader(Image image, String text) {

		headerImage = image;
		headerIsImage = false;
		// A null title gives one empty header line and switches drawHeader to the centred-image
		// layout.
		if (text == null) {
			headerLines = new String[] { "" };
			headerIsImage = true;
		} else {

			// Header lines wrap to the screen width minus 40 pixels, not to the dialog width.
			headerLines = wrapLine(text, GameMIDlet.screenWidth - 24 - 16 - 0, headerFont);
		}
		SettingsStore.changed = true;
	}

	private final static void setLayout(int x, int y, int width, int height, int borderFlag, int layout) {
		TextDialog.dialogX = x;
		TextDialog.dialogY = y;
		TextDialog.dialogWidth = width;
		TextDialog.dialogHeight = height;
		TextDialog.borderFlag = borderFlag;
		TextDialog.layout = layout;

		// Clips the width so the dialog ends at the right screen edge, e.g. x 20 and width 176 on
		// a 176-pixel screen become width 156 and textWidth 140.
		TextDialog.dialogWidth = Math.min(dialogWidth, GameMIDlet.screenWidth - dialogX);
		TextDialog.textWidth = dialogWidth - 2 * (4 + 4);
	}

	// ---------------- render menu drawMenu --------------------------

	private final static void drawMenu(Graphics graphics) {

		try {
			drawHeader(graphics);
		} catch (Exception e) {
			System.out.println("drawMenu:" + e);
		}

		// The menu is always laid out centred on the dialog, so x below becomes the dialog's
		// horizontal middle.
		layout = Graphics.HCENTER;
		int y = menuTop;
		// Rows are tall enough for both the text and the largest item image plus 2 pixels.
		int lineHeight = Math.max(bodyFont.getHeight(), maxItemImageHeight + 2);

		graphics.setFont(bodyFont);

		int x = dialogX + 16 + maxItemImageWidth;

		if (layout == Graphics.HCENTER)
			x = dialogX + (dialogWidth >> 1);

		int anchor = Graphics.TOP | Graphics.HCENTER;
		if (layout == 0)
			anchor = Graphics.TOP | Graphics.LEFT;

		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(0x0);
		for (int i = 0; i < itemCount; i++) {
			graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
			// In screen 4 every row clears the whole screen to black and draws a label with one
			// image beside it at mid-screen.
			if (SettingsStore.screen == 4) {
				// sound setting
				graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
				graphics.setColor(0x0);
				graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
				graphics.setColor(0xfffffff);
				graphics.drawString("Звук:", (GameMIDlet.screenWidth >> 1) - 10
						- MenuScreen.mainMenuImg[3].getWidth(),
						GameMIDlet.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
				// When the item's first line equals that literal, the whole image is shown;
				// otherwise only a 10-pixel wide strip of it is clipped in.
				if (itemLines[i][0] == "Кай Sound") {
					graphics.setClip((GameMIDlet.screenWidth >> 1) + 15, GameMIDlet.screenHeight >> 1,
							MenuScreen.mainMenuImg[3].getWidth(),
							MenuScreen.mainMenuImg[3].getHeight());
					graphics.drawImage(MenuScreen.mainMenuImg[3],
							(GameMIDlet.screenWidth >> 1) + 15, GameMIDlet.screenHeight >> 1,
							Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.setClip((GameMIDlet.screenWidth >> 1) + 15, GameMIDlet.screenHeight >> 1, 10,
							MenuScreen.mainMenuImg[3].getHeight());
					graphics.drawImage(MenuScreen.mainMenuImg[3],
							(GameMIDlet.screenWidth >> 1) + 15, GameMIDlet.screenHeight >> 1,
							Graphics.TOP | Graphics.LEFT);
				}

			} else {
				graphics.drawString(itemLines[i][0], x, y+i*lineHeight, anchor);
				if (i == selectedIndex) {
					// Draws the two halves of mainMenuImg[4] either side of the selected row
					// through half-width clips. The left clip shows its left half ending 38 pixels
					// left of x. The right image is shifted left by half its width, so its clip
					// shows the right half starting 38 pixels past x. With a 20-pixel image these
					// span x-48..x-38 and x+38..x+48.
					graphics.setClip(
							x - 38 -

									MenuScreen.mainMenuImg[4]
											.getWidth() / 2,
							y + i * lineHeight,
							MenuScreen.mainMenuImg[4].getWidth() / 2,
							MenuScreen.mainMenuImg[4].getHeight());
					graphics.drawImage(MenuScreen.mainMenuImg[4],
							x - 38
									- MenuScreen.mainMenuImg[4]
											.getWidth() / 2,
							y + i * lineHeight, Graphics.TOP | Graphics.LEFT);

					graphics.setClip(x + 38 + maxItemImageWidth,
							y + i * lineHeight,
							MenuScreen.mainMenuImg[4].getWidth() / 2,
							MenuScreen.mainMenuImg[4].getHeight());
					graphics.drawImage(MenuScreen.mainMenuImg[4],
							x - MenuScreen.mainMenuImg[4].getWidth()
									/ 2 + 38 + maxItemImageWidth, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);

				}
			}
		}
	}

	// ------------------------------------------------------------ draw text dialog -------------------
	private final static void drawTextScreen(Graphics graphics) {
		if (!SettingsStore.redrawDialog)
			return;
		// Clears the whole screen to black before drawing the header and body.
		graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		graphics.setColor(0x0);
		graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		drawHeader(graphics);

		drawBody(graphics, false, true);
	}

	// ------------------------------------------------------------ draw splash -------------------
	private final static void drawSlideBox(Graphics graphics) {
		if (!SettingsStore.redrawDialog)
			return;
		int rightEdge = dialogX + dialogWidth;
		int bottomEdge = dialogY + dialogHeight;

		// One extra pixel in each direction, because the border lines run along x + width and y +
		// height, just outside the filled area.
		graphics.setClip(dialogX, dialogY, dialogWidth + 1, dialogHeight + 1);

		if (borderFlag != 0) {
			graphics.setColor(colors[5]);
			graphics.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
			graphics.setColor(colors[9]);
			//flat border
			graphics.drawLine(dialogX, dialogY, rightEdge, dialogY);
			graphics.drawLine(rightEdge, dialogY, rightEdge, bottomEdge);
			graphics.drawLine(dialogX, bottomEdge, rightEdge, bottomEdge);
			graphics.drawLine(dialogX, dialogY, dialogX, bottomEdge);
		}
		drawBody(graphics, true, true);

	}

	// ------------------------------ render text & text menu body & header-----------
	private final static void drawHeader(Graphics graphics) {
		// Application states 1 and 2 skip the animated header and use the white full-screen layout
		// below instead.
		if (GameMIDlet.getInstance().state != 2 && GameMIDlet.getInstance().state != 1) {

			int y = 0;
			// centres the header font vertically in the 30 pixel header band
			int textY = 30 - headerFont.getHeight() >> 1;

			// ----------------- pic header --------------------------------------------------
			int titleStartX = textY;
			// Without an image the title starts at an x equal to textY; with an image it starts at
			// 26, past the image drawn near the left edge.
			if (headerImage != null) {
				if (headerIsImage) {
					graphics.drawImage(headerImage, (GameMIDlet.screenWidth / 2) - (headerImage.getWidth() / 2), y + 5,
							Graphics.TOP | Graphics.LEFT);
				} else
					graphics.drawImage(headerImage, 1, y + 1, Graphics.TOP | Graphics.LEFT);

				titleStartX = 26;

			}
			// ----------------- header text ------------------------------------------------
			if (headerLines != null) {
				graphics.setColor(colors[0]);
				graphics.setFont(headerFont);

				// paging: each line stays for 1000 ms, then scrolls up for 500 ms
				if (headerLines.length > 1) {
					if (scrollStartTime == 0)
						scrollStartTime = System.currentTimeMillis();

					int timeSinceScrollStart = (int) (System.currentTimeMillis() - scrollStartTime);

					// Each line has a 1500 ms slot, 1000 ms still and then 500 ms moving, plus a
					// final 500 ms in which the first line comes back in. For example, with 2
					// lines the cycle is 3500 ms.
					int absoluteHeight = 1500 * headerLines.length + 500;
					int currentY = timeSinceScrollStart % absoluteHeight;
					int lineIndex = currentY / 1500; // 1500=1000+500
					int subWipe = currentY % 1500;
					// Inside a line's slot subWipe becomes negative for the still part. In the
					// final 500 ms lineIndex is -1 and subWipe stays 0..499, so only
					// headerLines[0] slides in from below.
					if (lineIndex < headerLines.length) {
						subWipe -= 1000;
					} else {
						lineIndex = -1;
					}

					int wipeWidth = GameMIDlet.screenWidth - (4 + 20 + 3);
					int offsetX = 0;
					int widLeft = offsetX + titleStartX;

					// The current clip is saved here and restored before the early return, so the
					// header's clip does not leak into the body drawing.
					int clipX = graphics.getClipX();
					int clipY = graphics.getClipY();
					int clipWidth = graphics.getClipWidth();
					int clipHeight = graphics.getClipHeight();

					graphics.setClip(widLeft, y, wipeWidth, 30);

					String headerText1 = null;
					if (lineIndex >= 0) {
						headerText1 = headerLines[lineIndex];
					}

					if (subWipe < 0) {
						if (headerText1 != null)
							graphics.drawString(headerText1, offsetX + titleStartX, y + textY, Graphics.TOP | Graphics.LEFT);
					} else {
						String headerText2 = null;
						if (lineIndex + 1 < headerLines.length) {
							headerText2 = headerLines[lineIndex + 1];
						}

						int dy = 30 * subWipe / 500;

						if (headerText1 != null) {
							graphics.drawString(headerText1, offsetX + titleStartX, y + textY - dy, Graphics.TOP | Graphics.LEFT);
						}

						if (headerText2 != null) {
							graphics.drawString(headerText2, offsetX + titleStartX, y + textY + 30 - dy, Graphics.TOP | Graphics.LEFT);
						}
						// While lines move, both flags are set; draw clears redrawDialog again
						// once the current mode has drawn.
						SettingsStore.changed = true;
						SettingsStore.redrawDialog = true;
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					return;
				}
				graphics.drawString(headerLines[0], (GameMIDlet.screenWidth >> 1), y + textY, Graphics.TOP | Graphics.HCENTER);

			}
		} else if (SettingsStore.redrawDialog) {
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
			if (GameMIDlet.getInstance().state == 2) {
				textColor = 0;
				// Centres the image above the text using the page count times the font height. For
				// example, a 220-pixel screen, a 12-pixel font and 4 pages give (200 >> 1) - (48
				// >> 1) = 76.
				int imgDy = (GameMIDlet.screenHeight - 20 >> 1) - (bodyFont.getHeight() * bodyLines.length >> 1);
				graphics.drawImage(headerImage, GameMIDlet.screenWidth >> 1, imgDy, Graphics.HCENTER | Graphics.VCENTER);
				// The image is anchored at its centre, so this moves the body's top to the image's
				// bottom edge.
				dialogY = imgDy + (headerImage.getHeight() >> 1);
			}
		}
	}

	public final static boolean advance(int h) {
		// Lifts the text by one pixel per call. The result is true once the distance from the
		// screen bottom, in rows of font height plus 2, reaches maxLines + 2. For example, with a
		// 12-pixel font and maxLines 5, it turns true at 98 pixels above the bottom (98 / 14 = 7).
		dialogY -= 1;
		if ((Math.abs(dialogY - GameMIDlet.screenHeight)) / (bodyFont.getHeight() + 2) >= maxLines + 2) {
			return true;
		}
		return false;

	}

	public final static void drawMenuText(Graphics graphics) {
		final Font font = bodyFont;

		final int rowHeight = font.getHeight();
		int x = dialogX;
		int w = dialogX + dialogWidth;
		int hCenter = dialogX + dialogWidth / 2;
		int y = dialogY;
		y += 8;

		int titleStartX = x + 8;

		if (textColor == -1) {
			graphics.setColor(colors[1]);
		} else {
			graphics.setColor(textColor);
		}

		graphics.setFont(font);
		// Text starts 20 pixels below dialogY, the same offset drawBody uses.
		y += 12;

		// ----------------- body text ----------------------------------------------------

		graphics.setClip(x, rowHeight + 8, w, GameMIDlet.screenHeight - (2 * (rowHeight + 8)));

		// The clip set just above hides text inside a band of one row plus 8 pixels at the top and
		// bottom of the screen, so lines moved by advance vanish at those edges.
		for (int i = 0; i < bodyLines[scrollIndex].length; i++) {
			if (layout == Graphics.HCENTER) {
				graphics.drawString(bodyLines[scrollIndex][i], hCenter, y, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawString(bodyLines[scrollIndex][i], titleStartX, y, Graphics.TOP | Graphics.LEFT);
			}
			y += rowHeight;
		}
	}

	public final static void drawBody(Graphics graphics, boolean wipe, boolean showFullTitle) {
		// showFullTitle picks the small body font; false draws the page in the bold header font.
		final Font font = showFullTitle ? bodyFont : headerFont;

		final int x = dialogX;
		final int w = dialogX + dialogWidth;
		final int hCenter = dialogX + dialogWidth / 2;
		final int y = dialogY;
		final int h = dialogY + dialogHeight;
		final int rowHeight = font.getHeight();

		int titleStartX = x + 8;

		if (textColor == -1) {
			graphics.setColor(colors[1]);
		} else {
			graphics.setColor(textColor);
		}

		graphics.setFont(font);

		// An up arrow appears at the top only when an earlier page exists.
		if (scrollable && scrollIndex > 0) {
			drawArrow(graphics, hCenter - 6, y + 2, false);
		}

		int dy = 8;
		dy += 12;

		// ----------------- body text ----------------------------------------------------
		graphics.setClip(x, y, w - x, h - y);
		for (int i = 0; i < bodyLines[scrollIndex].length; i++) {

			if (layout == Graphics.HCENTER) {
				graphics.drawString(bodyLines[scrollIndex][i], hCenter, y + dy, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawString(bodyLines[scrollIndex][i], titleStartX, y + dy, Graphics.TOP | Graphics.LEFT);
			}
			dy += rowHeight;
		}

		// On the last page the "up" arrow frame is drawn only when wipe is set; before the end a
		// scrollable text shows the other frame.
		if (isAtEnd()) {
			if (wipe)
				drawArrowBelow(graphics, hCenter - 6, h - 6 - 6 - 1, true);
		} else {
			if (scrollable)
				drawArrowBelow(graphics, hCenter - 6, h - 6 - 6 - 1, false);
		}

		graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
	}

	public final static void drawArrow(Graphics graphics, int x, int y, boolean cancelClip) {
		// The 13x13 clip shows only the top 13-pixel band of arrowImage.
		graphics.setClip(x, y, 13, 13);
		graphics.drawImage(arrowImage, x, y, Graphics.TOP | Graphics.LEFT);
		if (cancelClip)
			graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);

	}

	public final static void drawArrowBelow(Graphics graphics, int x, int y, boolean up) {
		if (up) {
			// Shifting the image 26 pixels up makes the clip show its third 13-pixel band; the
			// branch below shifts 13 and shows the second band.
			int imageY = y - 13 * 2;
			graphics.setClip(x, y, 13, 13);
			graphics.drawImage(arrowImage, x, imageY, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.setClip(x, y, 13, 13);
			graphics.drawImage(arrowImage, x, y - 13, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
	}

	// ------------- wrap text --------------

	/**
	 * wrapLine shortcut
	 * 
	 * @param w
	 *            width in pixels
	 * @return line array without pages
	 */
	public final static String[] wrapLine(final String s, final int w, final Font font) {
		// With no row limit only \p markers start a new page, and this returns page 0, so text
		// after a \p is not in the result.
		return wrapText(s, -1, w, font)[0];
	}

	/**
	 * Splits a text into pages of lines. The markers \n (line break) and \p
	 * (page break) are written in the text as two characters each.
	 * 
	 * @param s
	 *            text to split
	 * @param h
	 *            maximum number of lines per page, -1 for no limit
	 * @param w
	 *            max width of text in pixels
	 * 
	 * @return one array of lines for each page
	 */

	public final static String[][] wrapText(final String s, final int h, final int w, final Font font) {

		// Works line by line. It finds the nearest marker, then grows the line space by space
		// while it stays narrower than w, and splits by characters when even the first word is too
		// wide. For example, "one two\\nthree" with a wide w gives one page {"one two", "three"}.
		// The first line ends at the \n marker, and the last line is added after the loop.
		final int len = s.length();
		final Vector pages = new Vector();

		Vector v = null; // lines of the current page
		int lineLen = 0;
		int lineEnd = 0;
		int wordEnd = 0;
		int cnt = 0;
		int begin = 0;
		int nextWordIndex = 0;

		String wordStr = null;

		int newLineIndex = 0;
		int newPageIndex = 0;

		do {

			boolean endPage = false; // page ends after this line
			boolean endLine = false; // line ends after this part
			boolean throwWord = false; // word is wider than a whole line

			if (v == null) {
				// -1=max, allows infinite lines in a page
				v = h != -1 ? new Vector(h) : new Vector();
				cnt = 0;
			}

			// find the next \n and \p markers once the previous ones are passed
			if (newLineIndex <= begin) {
				newLineIndex = s.indexOf("\\n", begin);
				if (newLineIndex == -1) {
					newLineIndex = len;
				}
			}
			if (newPageIndex <= begin) {
				newPageIndex = s.indexOf("\\p", begin);
				if (newPageIndex == -1) {
					newPageIndex = len;
				}
			}

			// The two indexes are equal only when both are len, i.e. no marker remains ahead.
			if (newPageIndex < newLineIndex) {
				// case \p first
				lineEnd = newPageIndex;
				nextWordIndex = newPageIndex + "\\p".length();
				endPage = true;
				endLine = true;
			} else if (newLineIndex < newPageIndex) {
				// case \n first
				lineEnd = newLineIndex;
				nextWordIndex = newLineIndex + "\\n".length();
				endLine = true;
			} else {
				// case of the end of the string
				lineEnd = len;
				nextWordIndex = len;
			}

			// sets the end of word when first whitespace encountered from
			// word beginning
			wordEnd = s.indexOf(' ', begin);
			// A missing space means the rest of the text is one word.
			if (wordEnd == -1) {
				wordEnd = len;
			}

			wordEnd = Math.min(wordEnd, lineEnd);
			int widthBefore = lineLen + font.substringWidth(s, begin, wordEnd - begin);
			int lastWordEnd = -1;
			// Each pass records the last end that still fits, stopping at the marker or text end;
			// the width test is strict, so a line exactly w wide does not fit.
			while (widthBefore < w && wordEnd != -1) {
				lastWordEnd = wordEnd;
				if (wordEnd == lineEnd) {
					break;
				}
				wordEnd = s.indexOf(' ', wordEnd + 1);
				if (wordEnd > lineEnd || wordEnd == -1) {
					wordEnd = lineEnd;
				}
				widthBefore = lineLen + font.substringWidth(s, begin, wordEnd - begin);
			}

			// no word fits: the word is broken by characters below
			if (lastWordEnd == -1) {
				// Not even the first word fits within w.
				throwWord = true;
			} else if (lastWordEnd < lineEnd) {
				// line ends at the last whitespace that fits
				endLine = true;
				endPage = false;
				// The space at lastWordEnd is skipped by starting the next line one character
				// after it.
				lineEnd = lastWordEnd;
				nextWordIndex = lastWordEnd + 1;
			}

			int newLineLen = lineLen + font.substringWidth(s, begin, lineEnd - begin);

			wordStr = s.substring(begin, lineEnd);

			if (throwWord) {
				// Adds one character at a time until the part reaches w, then steps back one. For
				// example, if 5 characters fit and 6 do not, the line is those 5 and the next line
				// starts at the 6th. A line always holds at least one character, so the loop
				// advances.
				nextWordIndex = begin;
				while (true) {
					nextWordIndex++;
					String part = s.substring(begin, nextWordIndex);
					if (font.stringWidth(part) < w) {
						wordStr = part;
						if (nextWordIndex < len) {
							continue;
						}
					} else {
						nextWordIndex--;
					}
					endLine = true;
					break;
				}
			}
			// Width is carried only for a trailing line that did not end here; ended lines reset
			// it to 0.
			lineLen = newLineLen;
			if (endLine) {
				v.addElement(wordStr);
				wordStr = null;
				cnt++;
				lineLen = 0;

				// more lines in vector than h lines allowed
				if (h != -1 && cnt >= h) {
					// With a row limit, a full page closes even when no \p was seen.
					endPage = true;
				}
			}

			if (endPage) {

				pages.addElement(v);
				v = null;

			}

			begin = nextWordIndex;

		} while (nextWordIndex < len);

		// A page still open at the end is kept, with the last line added if it never hit an
		// end-of-line.
		if (v != null) {
			if (wordStr != null) {
				v.addElement(wordStr);
			}
			pages.addElement(v);
		}

		// Copies the page vectors into plain arrays, keeping page and line order.
		final String[][] lines = new String[pages.size()][];
		for (int j = 0; j < pages.size(); j++) {
			v = (Vector) pages.elementAt(j);
			final int n = v.size();
			lines[j] = new String[n];
			for (int i = 0; i < n; i++) {
				lines[j][i] = (String) v.elementAt(i);

			}
		}
		return lines;
	}
}
