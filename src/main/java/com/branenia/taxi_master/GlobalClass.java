/*
 * Static fields that the activities read and write directly, so data moves between screens without
 * intent extras. The socket tasks read the server fields each time they connect, so tests can
 * redirect them before building a screen.
 */
package com.branenia.taxi_master;

/**
 * State that the screens share. IP and PUERTO_TCP are the dispatch server's address.
 */
public class GlobalClass {

    public static String IP = "www.taxiservice.example";
    public static int PUERTO_TCP = 5150;

    public static String IMEI = "";
    public static String strNoTelefono = "";
    public static double dblLatitud = 0;
    public static double dblLongitud = 0;
    public static double dblLatitudDestino = 0;
    public static double dblLongitudDestino = 0;
    public static String UbicacionCliente = "";
    public static String UbicacionDestino = "";

    public static String IdSolicitud = "";
    /**
     * Kept as a double because replies are parsed with Double.parseDouble. MainActivity keeps
     * polling only while it equals 1.
     */
    public static double Estatus = 0;
    public static String Mensaje = "";
    public static boolean Bloqueado = false;
    public static boolean BorrarHistorial = false;

    public static String TelefonoAtencionTaxi = "";
    public static String NombreCiaTaxi = "";
    public static String LogoTaxi = "";
    public static String FotoChofer = "";
    public static String UltimoAviso = "";

    public static String IdSolicitudHistorial = "";
    /**
     * Nine slots, one per label in DetallesHistorial.Etiquetas.
     */
    public static String[] VariableArray = new String[9];
}
