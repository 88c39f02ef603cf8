import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font cut from one image strip of 42 equal-width frames.
 */
public class MiFuente {

    private Sprite sprite;
    private int ancho;

    public MiFuente() {
        Image imgTemp = null;
        try {
            imgTemp = Image.createImage("/Res/letras.png");
        } catch (IOException ex) {
            System.out.println("error al crear la imagen");
        }
        // Frame width is image width / 42, e.g. a 420 px wide strip gives 10 px glyphs.
        sprite = new Sprite(imgTemp, imgTemp.getWidth() / 42, imgTemp.getHeight());

        sprite.setVisible(true);
        //Ancho de la letra
        this.ancho = sprite.getWidth();


    }

    /**
     * Characters outside ',' to 'Z' are not drawn, but still take their slot because the position
     * uses i, not a count of drawn glyphs.
     */
    public void escribir(Graphics g, int x, int y, String texto) {
        //frame a elegir:
        int frame = 0;
        //pongo en forma mayuscula:
        texto = texto.toUpperCase();
        //leo cada caracter del texto:
        for (int i = 0; i < texto.length(); i++) {
            //Si el caracacter esta dentro de los limites que me sirven:
            //en este caso, vector ascii entre ',' a 'Z'
            if (texto.charAt(i) >= 44 && texto.charAt(i) <= 90) {

                //Debo de cambiar el número:
                //A partir de ahora hago autocalculo, no utilizo switch!
                //si el número del caracter es mayor a 59 (es decir 'letra')
                if (texto.charAt(i) > 59) {
                    //Este es el frame corresponte al número o letra
                    frame = texto.charAt(i) - 49;
                } else //sino, es un número:
                {
                    //mesmo criterio, pero para números:
                    frame = texto.charAt(i) - 44;
                }
                //seteo el frame correspondiente:
                sprite.setFrame(frame);
                //coloco al sprite en la posición x + i * ancho
                sprite.setPosition(x + i * ancho, y);
                //pinto!
                sprite.paint(g);

            }

        }


    }

    /**
     * Counts every character, matching the fixed spacing escribir uses.
     */
    public int getAnchoDe(String texto) {
        return texto.length() * sprite.getWidth();

    }

    public int getAltoDe() {

        return sprite.getHeight();
    }
}
