/*
 * Pooled floating digit: activar shows one of six frames at a point, step drifts it by a fixed
 * random velocity and hides it after 31 moves, and isDisponible tells the caller when it can be
 * reused.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Numerito {

    private Sprite sprite;
    private int numero;
    private int x;
    private int y;
    private int distancia = 0;
    private int deltaX;
    private int deltaY;

    public Numerito() {

        Random random = new Random();
        Image imagen = null;
        try {
            imagen = Image.createImage("/Res/numeros.png");
        } catch (IOException ex) {
        }
        sprite = new Sprite(imagen, imagen.getWidth() / 6, imagen.getHeight());
        sprite.setVisible(false);
        //Rebota un poco al crearse...     
        deltaX = random.nextInt(3) - random.nextInt(3);
        // deltaX spans -2 to 2 and deltaY -3 to -1, so the digit always rises; both are drawn once
        // per object, so each reuse drifts the same way.
        deltaY = -(random.nextInt(3) + 1);
    }

    public void activar(int xNuevo, int yNuevo, int numNuevo) {
        x = xNuevo;
        y = yNuevo;
        sprite.setVisible(true);
        numero = numNuevo;
        // Frames start at 0, so numNuevo must be 1 to 6.
        sprite.setFrame(numero - 1);
        sprite.setPosition(x, y);
    }

    public void desactivar() {
        sprite.setVisible(false);
        distancia = 0;
    }

    public void step() {
        if (sprite.isVisible()) {
            x = x + deltaX;
            y = y + deltaY;
            distancia++;
            sprite.setPosition(x, y);
            // The sprite hides when distancia reaches 31, on the 31st step.
            if (distancia > 30) {
                sprite.setVisible(false);
                distancia = 0;
            }
        }
    }

    public void dibujar(Graphics g) {
        sprite.paint(g);
    }

    public boolean isDisponible() {
        return !sprite.isVisible();
    }
}
