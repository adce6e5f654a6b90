/*
 * Builds a 21x28 playing-card image for an id by copying regions of one sprite sheet, cards.png,
 * which the constructor loads once. buildCardImage splits the id into a face value and a mark. It
 * then either copies a whole cell from the sheet's bottom strip, or lays four pip images cut from
 * the sheet's top rows over a face background. A region is selected by drawing the entire sheet at
 * a negative offset into a smaller image, which keeps only the part that falls inside it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Handles graphical representation of cards
 */
public final class CardSprites
{
	// definitions for playing card images:
	// these values represent sizes of cards, don't change
	public static final int CARD_WIDTH = 21;
	public static final int CARD_HEIGHT = 28;
	/**
	 * An id equal to this skips the face and pip work and copies the first cell of the bottom
	 * strip.
	 */
	public static final int MASKED_CARD_ID = 54;
	/**
	 * Stays null when cards.png cannot be loaded; drawImage then throws on it, the exception is
	 * caught, and buildCardImage returns an empty 21x28 image.
	 */
	private Image cardsImage = null;
	public CardSprites()
	{
		try
		{
			cardsImage = Image.createImage("/images/cards.png");
		}
		catch (Exception e)
		{
		}
	}

    /*
    * Based on id of the card creates card image. Back of the card is used if
    * id == MASKED_CARD_ID.
    */
	public final synchronized Image buildCardImage(int id) {

		int cardSourceWidth = 0;
		int cardSourceHeight = 0;

		int pipsWidth = 0;
		int pipsHeight = 0;
		int source = 0;

		Image card = null;
		Graphics gImage = null;

		Image[] cardMarks = new Image[5];

		try
		{
			// source is the sheet height; the y offset cardSourceHeight - source puts the sheet's
			// bottom 35-pixel strip at the card's top edge.
			source = cardsImage.getHeight();
			// A card cell on the sheet is 26x35 and a pip cell is 7x9.
			cardSourceWidth = 26;
			cardSourceHeight = 35;
			pipsWidth = 7;
			pipsHeight = 9;
			cardMarks[0] = Image.createImage(pipsWidth, pipsHeight);
			cardMarks[1] = Image.createImage(pipsWidth, pipsHeight);
			cardMarks[2] = Image.createImage(pipsWidth, pipsHeight);
			cardMarks[3] = Image.createImage(pipsWidth, pipsHeight);
		}
		catch(Exception e)
		{
                    e.printStackTrace();
		}

		// Ids come in groups of four: id 5 gives face 2, mark 2; id 52 gives face 14, mark 1.
		int face = (id / 4 + 1);//正面值
		int mark = (id % 4 + 1);//牌具
		//画了一些图案
		try
		{
                         card = Image.createImage(CARD_WIDTH, CARD_HEIGHT);//创建一个图片宽：21 高：28

			gImage = card.getGraphics();


			if (id == MASKED_CARD_ID)
			{
				// Only the top-left 21x28 of the 26x35 cell at x 0 fits, so the cell's right and
				// bottom margins are cut off.
				gImage.drawImage(cardsImage, 0, cardSourceHeight - source, 0);
			}
			else if (face == 14)
			{
                            //在image中画图片

				if (mark == 1)
				{
					// Id 52 starts one pixel into strip cell 1 (x 25); ids 53 and 55 start one
					// pixel into cell 2 (x 51).
					gImage.drawImage(cardsImage, 1 - cardSourceWidth, cardSourceHeight - source, 0);
				}
				else
				{
					gImage.drawImage(cardsImage, 1 - 2 * cardSourceWidth, cardSourceHeight - source, 0);
				}
			}
			else
			{
		                 switch (mark){
		                        case 1:
					{
                                            gImage = cardMarks[0].getGraphics();//返回image的graphics对象
					// Each face owns two 7-pixel pip columns starting at x = 14*(face-1); marks 1
					// and 3 use the right one, marks 2 and 4 the left. Rows 0 and 1 fill
					// cardMarks[0] and [1]. Example: face 2, mark 1 gives offset -21, so sheet
					// pixels 21 to 27.
					gImage.drawImage(cardsImage, -2 * pipsWidth * (face-1) - pipsWidth, 0, 0);

					gImage = cardMarks[1].getGraphics();
					gImage.drawImage(cardsImage, -2 * pipsWidth * (face-1) - pipsWidth, -pipsHeight, 0);

					gImage = cardMarks[2].getGraphics();
					// cardMarks[2] and [3] come from rows 2 and 3 of a column chosen by mark
					// alone: column 1 for mark 1, 0 for mark 2, 2 for mark 3, 3 for mark 4.
					gImage.drawImage(cardsImage, -1 * pipsWidth, -2 * pipsHeight, 0);

					gImage = cardMarks[3].getGraphics();

					gImage.drawImage(cardsImage, -1 * pipsWidth, -3 * pipsHeight, 0);

					break;
					}
					case 2:
                                        {
					    gImage = cardMarks[0].getGraphics();
					    gImage.drawImage(cardsImage, -2 * pipsWidth * (face-1), 0, 0);

					    gImage = cardMarks[1].getGraphics();
					    gImage.drawImage(cardsImage, -2 * pipsWidth * (face-1), -pipsHeight, 0);


                                            gImage = cardMarks[2].getGraphics();
                                            gImage.drawImage(cardsImage, 0, -2 * pipsHeight, 0);

                                            gImage = cardMarks[3].getGraphics();
                                            gImage.drawImage(cardsImage, 0, -3 * pipsHeight, 0);

                                            break;

                                        }
                                        case 3:
                                        {
					    gImage = cardMarks[0].getGraphics();
					    gImage.drawImage(cardsImage, -2 * pipsWidth * (face-1) - pipsWidth, 0, 0);

					    gImage = cardMarks[1].getGraphics();
					    gImage.drawImage(cardsImage, -2 * pipsWidth * (face-1) - pipsWidth, -pipsHeight, 0);

					    gImage = cardMarks[2].getGraphics();
					    gImage.drawImage(cardsImage, -2 * pipsWidth, -2 * pipsHeight, 0);

					    gImage = cardMarks[3].getGraphics();

					    gImage.drawImage(cardsImage, -2 * pipsWidth, -3 * pipsHeight, 0);
					    break;
                                        }
                                        case 4:
                                        {
                                            gImage = cardMarks[0].getGraphics();
                                            gImage.drawImage(cardsImage, -2 * pipsWidth * (face-1), 0, 0);

					    gImage = cardMarks[1].getGraphics();
					    gImage.drawImage(cardsImage, -2 * pipsWidth * (face-1), -pipsHeight, 0);

					    gImage = cardMarks[2].getGraphics();
					    gImage.drawImage(cardsImage, -3 * pipsWidth, -2 * pipsHeight, 0);

                                            gImage = cardMarks[3].getGraphics();
                                            gImage.drawImage(cardsImage, -3 * pipsWidth, -3 * pipsHeight, 0);
                                        }

                                }


				// 牌面背景加上四个角的花样
				gImage = card.getGraphics();
				// Strip cell 3 (x 78) is the plain face background; the four pips are drawn over
				// it afterwards.
				gImage.drawImage(cardsImage, -3 * cardSourceWidth, cardSourceHeight - source, 0);

				// Pip positions: [0] at (2,2), [1] at (12,17), [2] at (2,11) below [0], [3] at
				// (13,8) above [1].
				gImage.drawImage(cardMarks[0], 2, 2, 0);

				gImage.drawImage(cardMarks[1], CARD_WIDTH - pipsWidth - 2, CARD_HEIGHT - pipsHeight - 2, 0);

				gImage.drawImage(cardMarks[2], 2, pipsHeight+2, 0);

				gImage.drawImage(cardMarks[3], CARD_WIDTH - pipsWidth - 1, CARD_HEIGHT - 2 * pipsHeight - 2, 0);
                         }
		}
		catch(Exception e)
		{
		    // On any failure the card is returned as far as it was drawn, or null if the 21x28
		    // image itself could not be created.
		    e.printStackTrace();
		}
		return card;
	}
}
