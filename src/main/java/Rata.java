import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Pooled rat sprite: hidden means free for reuse.
 */
public class Rata {

    private Sprite sprite;
    private int xDestino;
    private int yDestino;
    private final int SPEED=2;
    private Random random;

    public Rata() {
        Image imgTemp = null;

        random = new Random();
        try {
            imgTemp = Image.createImage("/Res/rata.png");
        } catch (IOException ex) {
        }

        sprite = new Sprite(imgTemp, imgTemp.getWidth() / 2, imgTemp.getHeight());

        sprite.setVisible(false);

    }
    //Asigna destino:

    public void activar(int x, int y) {
        //La coloco en el origen:
        sprite.setPosition(MenuT.W, MenuT.H);
        // Target x gets a jitter of -15..+15 around the given x.
        xDestino = x + random.nextInt(16) - random.nextInt(16);
        yDestino = y;
        sprite.setVisible(true);
    }
    //Para saber si este objeto puede ser asignado:

    public boolean isDisponible() {
        return !sprite.isVisible();
    }
    //Mueve el spritecito:

    public void step() {
        if (sprite.isVisible()) {
            // Each axis moves by SPEED independently, so paths go diagonal until one axis matches.
            if (sprite.getX() > xDestino) {
                sprite.move(-SPEED, 0);
            }
            if (sprite.getX() < xDestino) {
                sprite.move(SPEED, 0);
            }
            if (sprite.getY() > yDestino) {
                sprite.move(0, -SPEED);
            }
            if (sprite.getY() < yDestino) {
                sprite.move(0, SPEED);
            }
            sprite.nextFrame();
            // The rat frees itself only once x passes 133; a target left of that keeps it visible
            // and taken from the pool.
            if (sprite.getX() > 133) {
                desactivar();
                System.out.println("se desactiva una rata");
            }
        }
    }
    //Cambia el destino de la rata:

    public void retroceder(int nX,int nY) {
        // Unlike activar, no jitter is added to the new target.
        xDestino=nX;
        yDestino=nY;
        
    }
    //Desactiva el objeto para que se pueda usar en otra rata:

    public void desactivar() {
        sprite.setVisible(false);
    }
    //Manda imagen a la pantalla:

    public void dibujar(Graphics g) {

        sprite.paint(g);
    }
}
