/*
 * A sprite whose position and velocity are fixed-point, 256 units per pixel, shifted right by 8
 * when drawn. Each update call advances one tick: it steps the animation frame by mode, clamps
 * velocity, moves, applies gravity toward floorY according to bounceState, then applies friction
 * to velX. draw shows either one frame of a vertical strip image or a separate image per frame.
 * Callers set the public fields directly and call update and draw each tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball {



    /**
     * Fixed-point, like posY, velX and velY: a value of 2560 is 10 px.
     */
    public int posX;

    public int posY;

    public int velX;

    public int velY;

    public int maxVelX;

    public int maxVelY;

    /**
     * Fixed-point y at which falling stops, compared with posY, which is the top-left corner under
     * the default anchor.
     */
    public int floorY;

    public int friction = 100;

    public int gravity = 200;

    /**
     * 0 falls until it reaches floorY. 1 rises until velY turns non-negative, then becomes 2. 2
     * falls until landing, which snaps posY to floorY and returns to 0.
     */
    public int bounceState = 0;

    public int anchor = Graphics.TOP | Graphics.LEFT;

    public int frame;

    public int minFrame;

    public int maxFrame;

    /**
     * 1 counts up and holds, 2 counts down and holds, 3 counts up and wraps, 4 counts down and
     * wraps, 5 bounces between minFrame and maxFrame. Any other value leaves frame unchanged.
     */
    public int mode;

    /**
     * Read and changed only by mode 5.
     */
    public int direction = 1;

    public boolean animating = false;

    public boolean useStrip = false;

    public int frameWidth;

    public int frameHeight;

    public Image[] frameImages = null;

    public Image stripImage = null;

    public void draw(Graphics g) {
        if (useStrip) {
            if (stripImage != null) {



                // The clip shows one frameWidth x frameHeight cell, and the strip is shifted up so
                // that frame's row falls inside it. With frame 2 and height 22, the strip is drawn
                // 44 px higher.
                g.setClip(posX >> 8, posY >> 8, frameWidth, frameHeight);
                g.drawImage(stripImage,
                        posX >> 8,
                        (posY >> 8) - (frame * frameHeight),
                        anchor);
            }
        } else {

            // When frameImages is set, it needs an element at index frame.
            if ((frameImages != null) && (frameImages[frame] != null)) {
                g.drawImage(frameImages[frame], posX >> 8, posY >> 8, anchor);
            } else {

                // Without an image, a 10x10 black box labelled with the frame number marks the
                // position.
                g.setColor(0x000000);
                g.fillRect(posX >> 8, posY >> 8, 10, 10);
                g.setColor(0xFFFFFF);

                g.drawString("" + frame, posX >> 8, posY >> 8, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void update() {

        if (animating) {
            switch (mode) {
                case 1:
                    if (frame < maxFrame) {
                        frame++;
                    }
                    break;
                case 2:
                    if (frame > minFrame) {
                        frame--;
                    }
                    break;
                case 3:
                    frame++;
                    if (frame > maxFrame) {
                        frame = minFrame;
                    }
                    break;
                case 4:
                    frame--;
                    if (frame < minFrame) {
                        frame = maxFrame;
                    }
                    break;
                case 5:
                    // With min 0, max 5 and frame 5 going up, frame becomes 6 and is pulled back
                    // to 5 with direction -1, so the end frame shows for two ticks.
                    if (direction == 1) {
                        frame++;
                    } else {
                        frame--;
                    }
                    if (frame > maxFrame) {
                        direction = -1;
                        frame = maxFrame;
                    }
                    if (frame < minFrame) {
                        direction = 1;
                        frame = minFrame;
                    }
                    break;
            }
        }



        // The clamp runs before moving, so gravity added below may push velY past the cap for a
        // moment, but motion never exceeds it.
        if (velX > maxVelX) {
            velX = maxVelX;
        } else {
            if (velX < 0 - maxVelX) {
                velX = 0 - maxVelX;
            }
        }

        if (velY > maxVelY) {
            velY = maxVelY;
        } else {
            if (velY < 0 - maxVelY) {
                velY = 0 - maxVelY;
            }
        }



        posX += velX;
        posY += velY;

        if (bounceState == 1) {


            velY += gravity;
            if (velY >= 0) {
                bounceState = 2;
            }
        } else if (bounceState == 2) {








            if (posY < floorY) {
                velY += gravity;
            } else {


                // Landing snaps the ball to the floor and ends the bounce.
                bounceState = 0;
                velY = 0;
                posY = floorY;

            }
        } else {







            if (posY < floorY) {
                velY += gravity;
            } else {
                // No snap here, so posY can end up to one tick of travel below floorY.
                velY = 0;

            }
        }


        // Friction pulls velX toward zero without crossing it: 120 with friction 50 goes 70, 20,
        // then 0.
        if (velX > 0) {
            velX -= friction;
            if (velX < 0) {
                velX = 0;
            }
        } else {
            if (velX < 0) {
                velX += friction;
                if (velX > 0) {
                    velX = 0;
                }
            }
        }
    }
}
