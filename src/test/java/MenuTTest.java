/*
 * Drives the MenuT MIDlet end to end inside a headless MicroEmulator. arrancar starts a fresh
 * emulator for each test and waits for the main List. The tests then act through DisplayAccess
 * command and key events, and read the game canvas's fields by reflection through campo. Every
 * step waits by polling with esperar, which fails once ESPERA runs out. parar clears isPlay on the
 * canvas, and the font test exercises MiFuente on its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Cada trabajo del juego, con MenuT corriendo en MicroEmulator sin pantalla: se eligen entradas y
 * comandos como lo haria el usuario y las teclas entran por el teclado del emulador.
 */
public class MenuTTest {

    /**
     * One minute per wait, so a stalled game fails the test instead of hanging the run.
     */
    private static final long ESPERA = 60000; //tiempo maximo de cada espera, en milisegundos

    private MenuT midlet;
    private juegoCanvas juego;
    private DisplayAccess pantalla;

    @Before
    public void arrancar() throws Exception {
        // Loading MenuT with the system class loader means the MIDlet's classes are the same ones
        // this test casts to below.
        Headless.main(new String[]{"--appclassloader", "system", "MenuT"});
        midlet = (MenuT) MIDletBridge.getCurrentMIDlet();
        // All later checks go through this canvas, taken from MenuT's field juego.
        juego = (juegoCanvas) campo(midlet, "juego");
        pantalla = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Setup ends only when the main List is shown, so every test starts from the menu.
        esperar(() -> pantalla.getCurrent() instanceof List);
    }

    @After
    public void parar() throws Exception {
        //El hilo del juego no termina nunca solo
        Field isPlay = juegoCanvas.class.getDeclaredField("isPlay");
        isPlay.setAccessible(true);
        isPlay.setBoolean(juego, false);
    }

    @Test
    public void arrancaConElMenu() {
        List menu = (List) pantalla.getCurrent();
        assertEquals("Trompetista", menu.getTitle());
        // Other tests rely on these positions through elegir: 0 Jugar, 1 Crear nivel, 2 Opciones,
        // 3 Ayuda, 4 Acerca de, 5 Salir.
        String[] opciones = {"Jugar", "Crear nivel", "Opciones", "Ayuda", "Acerca de", "Salir"};
        assertEquals(opciones.length, menu.size());
        for (int i = 0; i < opciones.length; i++) {
            assertEquals(opciones[i], menu.getString(i));
        }
    }

    @Test
    public void jugarYRepetirCadaFraseGanaElNivel() throws Exception {
        Thread.sleep(1000); //el usuario mira el menu mientras el juego espera en pausa
        elegir(0);
        String partitura = nivel(1);
        // The expected score comes from the same resource the game loads, so the test holds for
        // whatever /Res/nivel.1 contains.
        assertEquals(partitura, campo(juego, "partituraImitar"));
        repetirHastaGanar(partitura);
        assertTrue(juego.gano());
        //Una rata al empezar y otra cada dos frases
        int ratas = 0;
        for (Rata rata : (Rata[]) campo(juego, "rata")) {
            // A rat counts as in use when isDisponible is false.
            ratas += rata.isDisponible() ? 0 : 1;
        }
        // With integer division, a five-note score gives 1 + 5/2 = 3 rats.
        assertEquals(1 + partitura.length() / 2, ratas);
    }

    @Test
    public void cadaNotaFalsaCuestaUnaVidaYLaTerceraPierde() throws Exception {
        elegir(0);
        String partitura = nivel(1);
        // The first turn plays the first note correctly, so the next turn asks for two notes.
        siguienteTurno();
        tocarNota(partitura.charAt(0));
        siguienteTurno();
        assertEquals(2, campo(juego, "notaNivel"));
        tocarNota(otraNota(partitura.charAt(0))); //falla a mitad de la frase
        // The lives go from 2 to 1 after the first and second misses, and the third miss sets
        // perdio.
        for (int vidas = 2; vidas > 0; vidas--) {
            siguienteTurno();
            assertEquals(vidas, campo(juego, "vidas"));
            assertEquals(1, campo(juego, "notaNivel")); //se vuelve a empezar con una nota
            tocarNota(otraNota(partitura.charAt(0))); //falla al final de la frase
        }
        esperar(() -> (Boolean) campo(juego, "perdio"));
        //Ya no se leen las teclas
        esperarFotogramas(2);
        tocar(partitura.charAt(0));
        esperarFotogramas(10);
        assertEquals(0, campo(juego, "numNota"));
    }

    @Test
    public void continuarCargaElSiguienteNivel() throws Exception {
        elegir(0);
        comando("Continuar");
        assertEquals(2, juego.getNivel());
        assertEquals(nivel(2), campo(juego, "partituraImitar"));
    }

    @Test
    public void menuPausaElJuegoYJugarLoSigue() throws Exception {
        elegir(0);
        // A passing frame shows the game loop is running before the menu is opened.
        esperarFotogramas(1);
        comando("Menu");
        esperar(() -> pantalla.getCurrent() instanceof List);
        assertEquals(true, campo(juego, "pausa"));
        elegir(0);
        // Another frame after choosing Jugar shows the game resumed from the pause.
        esperarFotogramas(1);
    }

    @Test
    public void crearNivelJuegaLasNotasEscritas() throws Exception {
        elegir(1);
        TextField notas = (TextField) ((Form) pantalla.getCurrent()).get(0);
        // TextField.setString throws IllegalArgumentException when the text breaks the field's
        // constraints, so reaching fail means letters were accepted.
        try {
            notas.setString("do re");
            fail("Notas acepta letras");
        } catch (IllegalArgumentException ex) {
        }
        // Notes 6, 2 and 5 map to RIGHT, UP and FIRE in tocar.
        notas.setString("625");
        comando("Crear");
        esperar(() -> pantalla.getCurrent() == juego);
        // A level built from typed notes reports level 0.
        assertEquals(0, juego.getNivel());
        repetirHastaGanar("625");
    }

    @Test
    public void lasOpcionesLleganAlJuegoAlVolverAlMenu() throws Exception {
        elegir(2);
        Form opciones = (Form) pantalla.getCurrent();
        ((ChoiceGroup) opciones.get(0)).setSelectedIndex(0, true); //Lento
        ((ChoiceGroup) opciones.get(1)).setSelectedIndex(0, true); //Mudo
        // The choices are not applied yet, so the game keeps its previous delay and sound.
        assertEquals(125L, campo(juego, "delay"));
        assertEquals(true, campo(juego, "sonido"));
        comando("Menu");
        assertEquals(200L, campo(juego, "delay"));
        assertEquals(false, campo(juego, "sonido"));
    }

    @Test
    public void ayudaYAcercaDeMuestranSuTexto() throws Exception {
        String[] titulos = {"Ayuda", "Acerca de"};
        for (int i = 0; i < titulos.length; i++) {
            // Entries 3 and 4 of the menu, paired with their titles.
            elegir(3 + i);
            Form form = (Form) pantalla.getCurrent();
            assertEquals(titulos[i], form.getTitle());
            assertTrue(((StringItem) form.get(0)).getText().length() > 0);
            comando("Menu");
            esperar(() -> pantalla.getCurrent() instanceof List);
        }
    }

    @Test
    public void salirTerminaElMidlet() throws Exception {
        elegir(5);
        // After Salir the emulator no longer reports this MIDlet as current.
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void laFuenteEligeElFrameDeCadaCaracter() throws Exception {
        MiFuente fuente = new MiFuente();
        Sprite sprite = (Sprite) campo(fuente, "sprite");
        Graphics g = Image.createImage(128, 16).getGraphics();
        String[] textos = {",", "0", "9", ";", "A", "z"};
        // The frames for ',' through ';' are the character code minus 44, for example ';' is 59
        // and gives 15. 'A' starts at 16.
        int[] frames = {0, 4, 13, 15, 16, 41};
        for (int i = 0; i < textos.length; i++) {
            fuente.escribir(g, 0, 0, textos[i]);
            // The sprite keeps the frame of the last character drawn.
            assertEquals(textos[i], frames[i], sprite.getFrame());
        }
        //Un espacio no se dibuja pero ocupa su lugar
        fuente.escribir(g, 0, 0, " B");
        // The space is skipped, so the last frame is B's.
        assertEquals(17, sprite.getFrame());
        // The sprite's x equals the width of a space, so the space still moved the pen.
        assertEquals(fuente.getAnchoDe(" "), sprite.getX());
    }

    /**
     * Elige una entrada del menu principal, como la tecla de seleccion de la lista.
     */
    private void elegir(int opcion) throws Exception {
        List menu = (List) pantalla.getCurrent();
        menu.setSelectedIndex(opcion, true);
        pantalla.commandAction(List.SELECT_COMMAND, menu);
        // The MIDlet check covers Salir, where the menu may stay current while the MIDlet ends.
        esperar(() -> pantalla.getCurrent() != menu || MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /**
     * Dispara el comando de la pantalla actual, como lo haria su tecla blanda.
     */
    private void comando(String etiqueta) throws Exception {
        Displayable actual = pantalla.getCurrent();
        // Searches the current screen's commands by label and fires the first match. It fails if
        // no label matches.
        for (Enumeration e = pantalla.getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            CommandUI cmd = (CommandUI) e.nextElement();
            if (cmd.getCommand().getLabel().equals(etiqueta)) {
                // Uses the displayable read before the search, as a soft key press would.
                pantalla.commandAction(cmd.getCommand(), actual);
                return;
            }
        }
        fail("no hay comando " + etiqueta);
    }

    /**
     * Pulsa y suelta la tecla de una nota antes de que el juego lea el teclado.
     */
    private void tocar(char nota) {
        // '2' maps to UP, '4' to LEFT and '5' to FIRE. Any other character maps to RIGHT.
        int accion = nota == '2' ? Canvas.UP : nota == '4' ? Canvas.LEFT : nota == '5' ? Canvas.FIRE : Canvas.RIGHT;
        int tecla = juego.getKeyCode(accion);
        // If the game reads keys while holding the canvas's monitor, it can't see the press
        // without the release.
        synchronized (juego) {
            pantalla.keyPressed(tecla);
            pantalla.keyReleased(tecla);
        }
    }

    private void tocarNota(char nota) throws Exception {
        int largo = ((String) campo(juego, "partitura")).length();
        tocar(nota);
        // The note counts as taken only once the game's partitura string grows.
        esperar(() -> ((String) campo(juego, "partitura")).length() > largo);
    }

    private char otraNota(char nota) {
        // Always returns a note different from the one given.
        return nota == '2' ? '4' : '2';
    }

    private void siguienteTurno() throws Exception {
        // Waiting for false first means a turn already under way is skipped, so this returns at
        // the start of the next turn.
        esperar(() -> !(Boolean) campo(juego, "turno"));
        esperar(() -> (Boolean) campo(juego, "turno"));
    }

    /**
     * Repite cada frase del trompetista, nota por nota, hasta ganar el nivel.
     */
    private void repetirHastaGanar(String partitura) throws Exception {
        while (!juego.gano()) {
            esperar(() -> juego.gano() || (Boolean) campo(juego, "turno"));
            // Each turn replays the first notaNivel notes of the score. None are played once the
            // level is won.
            int notas = juego.gano() ? 0 : (Integer) campo(juego, "notaNivel");
            for (int i = 0; i < notas; i++) {
                tocarNota(partitura.charAt(i));
            }
            // Waiting for the turn to end keeps the next pass from replaying the same turn.
            esperar(() -> !(Boolean) campo(juego, "turno"));
        }
    }

    private void esperarFotogramas(int n) throws Exception {
        // cont is the game's frame counter.
        int cont = (Integer) campo(juego, "cont");
        esperar(() -> (Integer) campo(juego, "cont") >= cont + n);
    }

    private String nivel(int n) throws Exception {
        InputStream is = getClass().getResourceAsStream("/Res/nivel." + n);
        StringBuffer texto = new StringBuffer();
        int c;
        // Each byte becomes one char, so the level file is read as single-byte text.
        while ((c = is.read()) != -1) {
            texto.append((char) c);
        }
        is.close();
        return texto.toString();
    }

    private static Object campo(Object objeto, String nombre) throws Exception {
        // getDeclaredField looks only in the object's own runtime class, not in its superclasses.
        Field f = objeto.getClass().getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(objeto);
    }

    private static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + ESPERA;
        // The condition is checked every 10 ms and returns at once when already true. Any
        // exception from the condition ends the wait.
        while (!condicion.call()) {
            if (System.currentTimeMillis() > fin) {
                fail("no se cumplio a tiempo");
            }
            Thread.sleep(10);
        }
    }
}
