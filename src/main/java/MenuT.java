import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Single MIDlet that owns every screen and is the one CommandListener for the menu, the forms and
 * the game canvas.
 */
public class MenuT extends MIDlet implements CommandListener {

    /**
     * Screen size constants; Rata.activar also starts each new rat at this corner.
     */
    public static final int W = 128;
    public static final int H = 160;

    private Command cmdVolver;
    private Command cmdContinuar;
    private Command cmdCrear;

    private Display pantalla;
    private List menu;
    private Form ayuda;
    private Form acercaDe;
    private Form opcionesC;
    private Form crearNivel;

    private juegoCanvas juego;

    private TextField nuevaPartitura;
    private StringItem textoAyuda;
    private StringItem textoAcercaDe;

    private ChoiceGroup velocidad;
    private ChoiceGroup sonido;

    public MenuT() {
        System.out.print("Hola");
        String[] opciones = {"Jugar", "Crear nivel", "Opciones", "Ayuda", "Acerca de", "Salir"};

        menu = new List("Trompetista", List.IMPLICIT, opciones, null);

        pantalla = Display.getDisplay(this);

        //Creo los comandos para que luego pueda ir desde un formulario a la pantalla del menu   
        cmdVolver = new Command("Menu", Command.SCREEN, 1);
        cmdContinuar = new Command("Continuar", Command.SCREEN, 2);
        cmdCrear = new Command("Crear", Command.SCREEN, 2);

        //Formulario de ayuda
        ayuda = new Form("Ayuda");

        //Formulario para crear niveles
        crearNivel = new Form("Crear nivel");
        // Numeric-only entry capped at 10 characters; the text can still be empty when Crear
        // passes it on.
        nuevaPartitura = new TextField("Notas", null, 10, TextField.NUMERIC);
        crearNivel.append(nuevaPartitura);

        //Formulario Acerca de
        acercaDe = new Form("Acerca de");


        textoAyuda = new StringItem("", "El objetivo del juego es guiar a las ratas fuera del pueblo de Hamelin." +
                " Para conseguirlo debemos imitar la melodia que recuerda el trompetista, haciendo que las ratas se hipnotisen y lo sigan.\n" +
                " Controles: \n" +
                " 1,2,3,4,5,6 : Notas musicales. "); //Texto de ayuda
        textoAcercaDe = new StringItem("", "Trompetista (c) 2008 . Creado por Martin Gomez. Jugado por ti.\n " +
                "Idea Original, Graficos, Programacion, Distribucion y Promocion: Martin Gomez.\n " +
                "E-mail: martin.gomez@correo.example \n " +
                "Alaracion: Soy conciente de que segun la leyenda no era un trompetista el que liberaba al pueblo sino un flautista" +
                " pero por cuestiones esteticas preferi hacer mi propia version con una trompeta. \n \n " +
                "Programado bajo NetBeans IDE 5.5.1 con Mobility Pack 5.1, utilizando MIDP 2.0. JAVA J2ME"); //Creditos

        ayuda.append(textoAyuda);
        ayuda.addCommand(cmdVolver);

        acercaDe.append(textoAcercaDe);
        acercaDe.addCommand(cmdVolver);

        juego = new juegoCanvas();
        juego.setFullScreenMode(true);

        //Agrego los comandos para volver al menu y continuar
        juego.addCommand(cmdVolver);
        juego.addCommand(cmdContinuar);
        String[] estado = {"Mudo", "Con sonido"};
        sonido = new ChoiceGroup("Sonido: ", ChoiceGroup.EXCLUSIVE, estado, null);
        // Index 1 is "Con sonido"; actualizarOpciones treats only index 0 as mute, so the order of
        // estado matters.
        sonido.setSelectedIndex(1, true); //Siempre se empieza en sonido!

        String[] vel = {"Lento", "Normal", "Rapido"};
        velocidad = new ChoiceGroup("Velocidad: ", ChoiceGroup.EXCLUSIVE, vel, null);
        opcionesC = new Form("Opciones");
        opcionesC.append(velocidad);
        opcionesC.append(sonido);
        opcionesC.addCommand(cmdVolver);
        // Queda la velocidad normal por defecto:
        velocidad.setSelectedIndex(1, true);

        //Le agrego los comandos para volver y para crear.
        crearNivel.addCommand(cmdVolver);
        crearNivel.addCommand(cmdCrear);

    }

    /**
     * The game is started and then paused at once, so it already exists in paused state before
     * "Jugar" is chosen.
     */
    public void startApp() {
        // Muestra la pantalla del menu principal
        pantalla.setCurrent(menu);
        // Agrega un comandListener a aquel
        menu.setCommandListener(this);
        //Inicia el juego pero en estado pausado
        juego.start();
        juego.pausar();

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Routes both the implicit-list selection and the form and game commands.
     */
    public void commandAction(Command c, Displayable displayable) {

        //Si se selecciona una opcion del menú:
        if (c == List.SELECT_COMMAND) {
            // Case numbers are positions in the opciones array; reordering that array means
            // reordering these cases.
            switch (menu.getSelectedIndex()) {
                case 0:
                    //Empezar desde pantalla principal juego
                    pantalla.setCurrent(juego);  //pongo a la pantalla del juego
                    // The listener is set again each time a screen is shown, so every screen
                    // reports back here.
                    juego.setCommandListener(this);
                    juego.desPausar();      //muestro el juego

                    break;
                case 1:

                    //Crear nivel
                    pantalla.setCurrent(crearNivel); //muestro crear nivel 
                    crearNivel.setCommandListener(this);

                    break;
                case 2:

                    //Configuraciones
                    pantalla.setCurrent(opcionesC); //muestro opciones 
                    opcionesC.setCommandListener(this);

                    break;
                case 3:
                    //Mostrar ayuda
                    pantalla.setCurrent(ayuda); //muestro ayuda 
                    ayuda.setCommandListener(this);

                    break;
                case 4:
                    pantalla.setCurrent(acercaDe); //muestro acerca de
                    acercaDe.setCommandListener(this);

                    break;
                case 5:
                    //Salir
                    destroyApp(false);
                    notifyDestroyed();
                    break;
            } //Fin del switch

        } else {

            if (c == cmdVolver) {

                // Options reach the game only when leaving Opciones with Menu, and the check must
                // come before the current screen changes to the menu.
                if (pantalla.getCurrent() == opcionesC) {
                    actualizarOpciones();
                }

                pantalla.setCurrent(menu);
                // Pausing runs on every return to the menu, even from forms where the game was
                // already paused.
                juego.pausar();
                menu.setCommandListener(this);

            } else {

                if (c == cmdContinuar) {

                    // Continuar only loads the next level number; the game screen stays as it is.
                    juego.cargarNivel(juego.getNivel() + 1);

                } else {
                    if (c == cmdCrear) {

                        // The raw field text is handed over without a length or emptiness check
                        // here.
                        juego.crearNivel(nuevaPartitura.getString());
                        pantalla.setCurrent(juego);
                        juego.setCommandListener(this);
                        juego.desPausar();

                    }
                }
            }
        }
    }

    /**
     * Copies the Opciones choices into the game; until this runs the game keeps the sound and
     * delay it started with.
     */
    private void actualizarOpciones() {

        if (sonido.getSelectedIndex() == 0) {
            juego.setSonido(false);
        } else {
            juego.setSonido(true);
        }

        switch (velocidad.getSelectedIndex()) {

            case 0: //despacio, 200 milisegundos de delay
                juego.setDelay(200);
                break;
            case 1: //normal, 125 milisegundos de delay
                juego.setDelay(125);
                break;
            case 2: //rapido, 100 milisegundos de delay
                juego.setDelay(100);
                break;
            default:
        }

    }
}
