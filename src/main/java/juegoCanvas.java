/*
 * Runs a call-and-response music game on a MIDP GameCanvas: an opponent plays a growing opening of
 * a tune, and the player must repeat it with the directional and fire keys. start() launches a
 * thread on run(). On each unpaused tick, run() counts down the input delay, reads keys and
 * advances the sprites, note bubbles and rats. It then uses turno to decide whether the opponent
 * plays its next note or the player's latest entry is checked, and repaints. The steps share
 * partitura (the notes the player entered this turn), partituraImitar (the target tune), notaNivel
 * (how far into the tune the round reaches) and the turn flag. The canvas starts paused, so
 * desPausar() must be called before the loop does any work; cargarNivel or crearNivel resets a
 * round.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;

public class juegoCanvas extends GameCanvas implements Runnable {

    /**
     * Values for turno: JUGADOR (true) means the player is entering notes, and IA (false) means
     * the opponent is playing.
     */
    private final boolean JUGADOR = true,
            IA = false;
    /**
     * Frame indices into the six-frame player strip. seqCaminar loops a walk cycle, and seqTocar
     * plays once for each entered note.
     */
    private int[] seqCaminar = {0, 1, 2, 1},
            seqTocar = {3, 4, 5};
    /**
     * notaIA indexes the opponent's next note, notaNivel is the last index it plays this round,
     * numNota counts the player's notes this turn, and cont is a tick counter that wraps from 9999
     * back to 0.
     */
    private int notaIA = 0, notaNivel = 0, //nivel
            numNota = 0, cont = 0,
            numRatas = 8, //numero de ratitas
            vidas = 3;
    private Rata[] rata = new Rata[numRatas];

    private boolean isPlay;
    private boolean turno = false; //false=IA, true=jugador
    private boolean sonido = true; //activar sonidos
    /**
     * Ticks left before keys are read again. agregarNota sets it to 3, so the next key is read
     * three ticks later, which is 375 ms at the default delay.
     */
    private int timerTecla = 0;

    private long delay = 125;  //tiempo entre fotogramas en milisegundos

    private MiFuente fuente = new MiFuente();
    private String partitura;
    private String partituraImitar;
    private Sprite jugador;
    private Sprite contrincante;
    private Sprite fondo;
    private Sprite cerca;
    private Sprite trompeta;

    private int nivel = 1; //nivel del juego
    private int xNube, yNube, xOuch = 133;
    private int timer;

    /**
     * Declared volatile so that writes from pausar and desPausar on other threads are seen by the
     * loop in run().
     */
    private volatile boolean pausa = false;

    private Sprite sprMirando; //el sprite que me
    //indica que debo jugar o escuchar;
    private boolean ganaste = false, perdio = false;

    //imagenes
    private Image imgNube, imgGui, imgOuch, imgPerdiste;

    private int numNumerito = 16;
    private Numerito[] numerito = new Numerito[numNumerito];

    public juegoCanvas() {
        super(true);
        try {
            imgNube = Image.createImage("/Res/nube.png");
        } catch (IOException ex) {
        }

        try {
            imgPerdiste = Image.createImage("/Res/perdiste.png");
        } catch (IOException ex) {
        }

        try {
            imgGui = Image.createImage("/Res/gui.png");
        } catch (IOException ex) {
        }

        try {
            imgOuch = Image.createImage("/Res/ouch.png");
        } catch (IOException ex) {
        }

        Image imgTemp = null;
        try {
            imgTemp = Image.createImage("/Res/personaje.png");
        } catch (IOException ex) {
        }
        // Each strip is cut into equal frames by dividing its width by the frame count: 6 for the
        // player, 2 for the turn indicator, 3 for the opponent, 14 for the background, 3 for the
        // trumpet and 11 for the fence.
        jugador = new Sprite(imgTemp, imgTemp.getWidth() / 6, imgTemp.getHeight());

        try {
            imgTemp = Image.createImage("/Res/mirando.png");
        } catch (IOException ex) {
        }
        sprMirando = new Sprite(imgTemp, imgTemp.getWidth() / 2, imgTemp.getHeight());
        sprMirando.setPosition(48, 0);

        try {
            imgTemp = Image.createImage("/Res/pensamiento.png");
        } catch (IOException ex) {
        }
        contrincante = new Sprite(imgTemp, imgTemp.getWidth() / 3, imgTemp.getHeight());

        try {
            imgTemp = Image.createImage("/Res/fondoGiratorio.png");
        } catch (IOException ex) {
        }
        fondo = new Sprite(imgTemp, imgTemp.getWidth() / 14, imgTemp.getHeight());

        try {
            imgTemp = Image.createImage("/Res/trompeta.png");
        } catch (IOException ex) {
        }
        trompeta = new Sprite(imgTemp, imgTemp.getWidth() / 3, imgTemp.getHeight());

        try {
            imgTemp = Image.createImage("/Res/cercaGiratorio.png");
        } catch (IOException ex) {
        }
        cerca = new Sprite(imgTemp, imgTemp.getWidth() / 11, imgTemp.getHeight());

        for (int i = 0; i < numNumerito; i++) {
            numerito[i] = new Numerito();
        }

        partitura = "";
        partituraImitar = "111111";
        jugador.setFrameSequence(seqCaminar);
        // The background is centred and sits on the bottom edge. The player stands one sprite
        // width in from the left and two background heights above the bottom, the opponent is at
        // twice that x just above the player, and the trumpet is 2 px inside the opponent.
        fondo.setPosition((MenuT.W - fondo.getWidth()) / 2, MenuT.H - fondo.getHeight());
        jugador.setPosition(jugador.getWidth(), MenuT.H - fondo.getHeight() * 2);
        contrincante.setPosition(jugador.getX() * 2, jugador.getY() - contrincante.getHeight());
        trompeta.setPosition(contrincante.getX() + 2, contrincante.getY() + 2);
        // This makes cerca.x plus the cerca width equal fondo.x plus the fondo width plus 11, so
        // the fence's right edge lands 11 px past the background's right edge.
        cerca.setPosition(fondo.getX() - (cerca.getWidth() - fondo.getWidth()) + 11, fondo.getY() - 7);
        cerca.setVisible(false);

        //Creo las ratitas
        for (int i = 0; i < numRatas; i++) {
            rata[i] = new Rata();
        }
        activarRata();

        // The first level loads here, but run() does no work until desPausar clears the pause set
        // just below.
        cargarNivel(1);

        pausar();

    }

    public void pausar() {
        pausa = true;

    }

    public void desPausar() {
        pausa = false;

    }

    /**
     * Each call starts another thread on run(). isPlay is only ever set true in this class.
     */
    public void start() {
        isPlay = true;
        Thread t = new Thread(this);
        t.start();
    }

    public void stop() {
    }

    public void run() {
        Graphics g = getGraphics();
        g.setClip(0, 0, MenuT.W, MenuT.H);
        while (isPlay) {
            if (!pausa) {
                if (cont < 9999) {
                    cont++;
                } else {
                    cont = 0;
                }

                if (timerTecla > 0) {
                    timerTecla--;
                }

                // Keys are ignored after a win or a loss, and while timerTecla is still counting
                // down.
                if (!ganaste && timerTecla <= 0 && !perdio) {
                    entradas();
                }
                gestionDeSprites();

                for (int i = 0; i < numNumerito; i++) {
                    numerito[i].step();
                }

                for (int i = 0; i < numRatas; i++) {
                    rata[i].step();
                }

                // On the player's turn, a wrong or final note hands the turn back and resets
                // numNota. partitura is kept so that the opponent branch can compare it with the
                // whole tune on the next tick.
                if (turno) {
                    if (!comprobarValido()) {
                        turno = IA;
                        numNota = 0; //se toco mal, se resetea el conteo
                    }
                } else {
                    // A player turn that reproduced the entire tune is caught here, one tick
                    // later. Otherwise, once tocarNota finishes its phrase, partitura is cleared
                    // for the player's fresh attempt.
                    if (partitura.equals(partituraImitar)) {
                        ganaste = true;
                    } else if (!tocarNota()) {
                        partitura = "";
                        turno = JUGADOR;
                    }
                }
                drawScreen(g);

                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Gives the first rat reporting isDisponible() a position two thirds of the way across the
     * background, 5 px lower per index, and activates at most one rat.
     */
    private void activarRata() {
        for (int i = 0; i < numRatas; i++) {
            if (rata[i].isDisponible()) {
                rata[i].activar(fondo.getX() + fondo.getWidth() / 3 * 2, fondo.getY() + 2 + 5 * i);
                break; //break for
            }
        }
    }

    /**
     * Shows a bubble for the note in the first free Numerito slot, if there is one. It also sounds
     * the note when sonido is on; a tone failure is only logged.
     */
    private void crearNota(int x, int y, int nota) {
        for (int i = 0; i < numNumerito; i++) {
            if (numerito[i].isDisponible()) {
                numerito[i].activar(x, y, nota);
                break; //break for
            }
        }

        if (sonido) {

            try {
                // playTone takes a MIDI note, a duration in ms and a volume from 0 to 100. Notes
                // 2, 4, 5 and 6 therefore sound MIDI 70, 80, 85 and 90 for 100 ms at full volume.
                Manager.playTone(60 + nota * 5, 100, 100);
            } catch (Exception ex) {
                System.out.println("failed to play tone");
            }

        }


    }

    /**
     * The new note is checked by comprobarValido later on the same tick, because run() calls it
     * after entradas().
     */
    private void agregarNota(int nota) {
        numNota++;
        partitura += nota;
        jugador.setFrameSequence(seqTocar);
        jugador.setFrame(0);
        crearNota(jugador.getX() + jugador.getWidth() - 6, jugador.getY() + 8, nota);
        System.out.println("jugador toca: " + nota);
        timerTecla = 3;
    }

    private void entradas() {
        int keyStates = getKeyStates();
        // The key checks are independent, so keys held together on one tick add several notes, in
        // this order.
        if (turno == JUGADOR) {
            if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                agregarNota(2);

            }
            
            if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
                agregarNota(4);
            }

            if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
                agregarNota(6);
            }

            if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                System.out.println("se presiona la tecla 5");
                agregarNota(5);


            }



        }







    }

    /**
     * Lets the caller see that the current tune was completed.
     */
    public boolean gano() {
        return ganaste;
    }

    /**
     * Draws a filled box in the given colour with a black outline.
     */
    private void cuadrado(Graphics g, int x, int y, int ancho, int alto, int red, int green, int blue) {
        g.setColor(red, green, blue);
        g.fillRect(x, y, ancho, alto);
        g.setColor(0, 0, 0);
        g.drawRect(x, y, ancho, alto);
    }

    /**
     * The painting order sets the layering: sky, cloud, background, fence, player, rats, opponent
     * and trumpet, note bubbles, then the GUI strip, texts and win or loss overlays on top.
     */
    private void drawScreen(Graphics g) {
        //Limpia la pantalla

        g.setColor(0, 255, 255);

        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        //NUBES
        g.drawImage(imgNube, xNube, yNube, Graphics.TOP | Graphics.LEFT);

        fondo.paint(g);

        cerca.paint(g);
        jugador.paint(g); //dibuja

        for (int i = 0; i < numRatas; i++) {
            rata[i].dibujar(g);
        }

        g.setColor(0, 0, 0);
        //dibuja al contrincante
        contrincante.paint(g);
        //dibuja la trompeta
        trompeta.paint(g);

        g.setColor(255, 255, 255);
        g.fillArc(jugador.getX() + jugador.getWidth() - 16,
                jugador.getY() - 16, 10, 10, 0, 360);
        g.setColor(0, 0, 0);
        g.drawArc(jugador.getX() + jugador.getWidth() - 16,
                jugador.getY() - 16, 10, 10, 0, 360);

        for (int i = 0; i < numNumerito; i++) {  //Dibuja cada imagen
        //Las globitos dibujan el numero de la nota
            numerito[i].dibujar(g);
        }


        //GUI
        for (int i = 0; i < MenuT.W + imgGui.getWidth(); i += imgGui.getWidth()) {
            g.drawImage(imgGui, i, 16, Graphics.TOP | Graphics.LEFT);
        }


        // mostrarUps resets xOuch to 0, and gestionDeSprites then slides it right 5 px per tick
        // until it reaches MenuT.W.
        g.drawImage(imgOuch, xOuch, 53, Graphics.TOP | Graphics.LEFT);
        sprMirando.paint(g);

        //texto
        if (turno) {
            fuente.escribir(g, (MenuT.W - fuente.getAnchoDe("A TOCAR")) / 2, sprMirando.getY() + 18, "A tocar");
        } else {
            fuente.escribir(g, (MenuT.W - fuente.getAnchoDe("A ESCUCHAR")) / 2, sprMirando.getY() + 18, "A escuchar");
        }

        //Si tocaste todo OK¡
        if (ganaste) {
            cuadrado(g, 0, 53, MenuT.W, 63, 255, 128, 64);
            cuadrado(g, 0, 63, MenuT.W, 43, 255, 255, 255);

            fuente.escribir(g, (MenuT.W - fuente.getAnchoDe("Ganaste")) / 2, 69, "Ganaste");
            fuente.escribir(g, (MenuT.W - fuente.getAnchoDe("Pulsa continuar.")) / 2, 85, "Pulsa continuar.");
        } else if (perdio) {
            // On a loss, the whole screen is covered, hiding the game scene.
            g.setColor(255, 128, 64);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.drawImage(imgPerdiste, 0, 0, Graphics.TOP | Graphics.LEFT);
            fuente.escribir(g, (MenuT.W - fuente.getAnchoDe("Perdiste")) / 2, 136, "Perdiste");
        }


        flushGraphics();
    }

    public void setVelocidad(int i) {
        // i = 1 gives the default 125 ms per tick, and each step adds 25 ms; for example, i = 3
        // gives 175 ms.
        delay = 100 + 25 * (i);
    }

    public void gestionDeSprites() {
        // The turn indicator animates on even ticks only, and only while the opponent plays.
        if (cont % 2 == 0) {
            if (!turno) {
                sprMirando.nextFrame();
            }
        }

        //Animaciones del personaje y del contrincante
        Random random = new Random();
        fondo.nextFrame();
        // A sequence length of 3 identifies seqTocar. After its last frame, the player returns to
        // the four-frame walk.
        if (jugador.getFrameSequenceLength() == 3 && jugador.getFrame() == 2) {
            jugador.setFrameSequence(seqCaminar);
        }
        jugador.nextFrame();

        contrincante.nextFrame();

        if (!turno) {
            trompeta.nextFrame();
        } else {
            trompeta.setFrame(0);
        }

        //Animacion de la Cerca
        if (cerca.isVisible()) {

            cerca.nextFrame();
            if (cerca.getFrame() == cerca.getFrameSequenceLength() - 1) {
                cerca.setVisible(false);
            }

        } else {
            if (random.nextInt(60) == 38) {
                cerca.setVisible(true);
            }

        }

        //Movimiento de las nubes
        if (xNube > MenuT.W){
            if (random.nextInt(30) == 29) {
                xNube = -imgNube.getWidth();
                yNube = random.nextInt(80);
            }
        } else {
            xNube += 5;
        }
        
        //Movimiento del imgOuch
        if (xOuch < MenuT.W) {
            xOuch += 5;
        }

    }

    /**
     * Resets the round and reads the tune from /Res/nivel.n, one byte per note. Subtracting 48
     * turns an ASCII digit into its value, so the bytes '2' and '5' give partituraImitar "25".
     */
    public void cargarNivel(int n) {
        perdio = false;
        InputStream is = getClass().getResourceAsStream("/Res/nivel." + n);

        vidas = 3;
        nivel = n;
        turno = false;
        notaIA = 0;
        notaNivel = 0;
        numNota = 0;
        partitura = "";
        partituraImitar = "";
        ganaste = false;
        for (int i = 0; i < numNumerito; i++) {
            numerito[i].desactivar();
        }

        // The loop starts at index 1, so rat 0 is left as it is across levels; desactivarRata also
        // skips it.
        for (int i = 1; i < numRatas; i++) {
            rata[i].desactivar();
        }

        //levanta la partitura
        try {
            int c;
            while ((c = is.read()) != -1) {
                System.out.print("c:" + c);
                partituraImitar += c - 48;
            }
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }


    }

    //crea un nuevo nivel con una partitura dada
    public void crearNivel(String nuevaPartitura) {
        // Applies the same reset for a tune given by the caller and marks it as level 0. Unlike
        // cargarNivel, it leaves note bubbles and rats untouched, and it delays input by three
        // ticks.
        vidas = 3;
        nivel = 0;
        turno = false;
        notaIA = 0;
        notaNivel = 0;
        numNota = 0;
        partitura = "";
        partituraImitar = nuevaPartitura;
        ganaste = false;
        perdio = false;
        System.out.print("A imitar:" + partituraImitar);
        timerTecla = 3;
    }

    public int getNivel() {
        return nivel;
    }

    /**
     * Returns true while the player may keep entering notes. Once numNota reaches notaNivel, the
     * turn ends and the whole entry must be a prefix of the tune; before that, only the newest
     * note is compared with the tune at the same position. Example: with tune "2546" and notaNivel
     * 2, entering 2 passes, entering 5 next ends the turn with a valid "25", and entering 4
     * instead calls mostrarUps.
     */
    private boolean comprobarValido() {
        if (partitura.length() != 0) {
            if (numNota >= notaNivel) {
                if (!partituraImitar.startsWith(partitura)) {
                    mostrarUps();
                }
                return false;
            } else if (partituraImitar.charAt(partitura.length() - 1) != partitura.charAt(partitura.length() - 1)) {
                mostrarUps();
                return false;
            }
        }
        return true;
    }

    /**
     * Plays tune notes 0 through notaNivel, one every four ticks: each note sets timer to 3, and
     * the next note sounds once the timer has counted down to 0. The phrase also stops at the
     * tune's end. When it finishes, notaNivel rises by one, a rat is added when notaNivel becomes
     * even, and false hands over the turn. Example: with notaNivel 0, the opponent plays one note,
     * notaNivel becomes 1, and the player then enters one note.
     */
    private boolean tocarNota() {
        if (notaIA <= notaNivel && notaIA < partituraImitar.length()) {
            if (timer <= 0) {
                contrincante.setFrame(2);
                crearNota(trompeta.getX() + trompeta.getWidth(), trompeta.getY(), partituraImitar.charAt(notaIA) - 48);
                notaIA++; //pasa a la siguiente nota
                timer = 3;
            } else {
                timer--;
            }
            return true;
        } else {
            timer = 3;
            notaIA = 0;
            notaNivel++;
            if (notaNivel % 2 == 0) {
                activarRata();
            }
            return false;
        }
    }

    private void perdiste() {
        Random random = new Random();
        for (int i = 0; i < numRatas; i++) {
            if (rata[i].isDisponible()) {
                rata[i].activar(jugador.getX() + random.nextInt(20) - random.nextInt(20),
                        jugador.getY() + jugador.getHeight() - random.nextInt(5) - i * 6);
            } else {
                rata[i].retroceder(jugador.getX() + random.nextInt(20) - random.nextInt(20),
                        jugador.getY() + jugador.getHeight() - random.nextInt(5) - i * 6);
            }
        }
    }

    /**
     * Applies the penalty for a wrong note. It shows the ouch image from x = 0, makes the next
     * opponent phrase start again with a single note, and takes one of the three lives, with a
     * loss at zero. It also sends one rat back.
     */
    private void mostrarUps() {
        xOuch = 0;
        notaNivel = 0;
        System.out.println("**** TOCASTE MAL ***");
        vidas--;
        if (vidas <= 0) {
            perdio = true;
        }
        desactivarRata();
    }

    /**
     * Sends the first active rat at index 1 or later back toward (138, 170).
     */
    private void desactivarRata() {
        for (int i = 1; i < numRatas; i++) {
            if (rata[i].isDisponible() == false) {
                rata[i].retroceder(138, 170);
                break; //break for
            }
        }
    }

    public void setSonido(boolean on) {
        sonido = on;
    }

    /**
     * Sets the tick length directly in ms, bypassing the setVelocidad formula.
     */
    public void setDelay(int nDelay) {
        delay = nDelay;
    }
}
