// Stand-in for the taxi dispatch server, which commands the drivers' devices and can't be had here.
// It speaks the app's protocol (README.md): one command per connection, a reply in ISO-8859-1 that
// ends with '@'. The fleet and the blocked phones come from a data file; requests live in memory.
// Run: java stubs/server/ServidorDespacho.java <port> [data file, stubs/server/flota.txt]
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves clients one at a time on a single thread, so the static fleet and request maps need no
 * locking; each connection reads one command, runs it through atender and writes one reply.
 */
public class ServidorDespacho {
    /**
     * A fare is 25 plus 8.5 per straight-line km: a 2 km trip costs 25 + 17 = 42.00.
     */
    static final double TARIFA_BASE = 25.0;
    static final double TARIFA_KM = 8.5;
    // How many '|' each command has, so that its end is known: the app does not close its side.
    static final Map<String, Integer> SEPARADORES = Map.of("STR", 16, "CTR", 4, "GTR", 5, "TRH", 2, "ETR", 2, "CTZ", 5);

    /**
     * A taxi's libre flag is set false when STR assigns it and true again when CTR cancels its
     * request.
     */
    static class Taxi {
        String tipo = "", chofer = "", compania = "", telefono = "", logo = "", foto = "";
        double lat, lng;
        boolean libre = true;
    }

    /**
     * A request that finds no taxi keeps the default estatus 0 and a null taxi.
     */
    static class Solicitud {
        String id, imei, tipo, nombre, direccion, direccionDestino, fecha;
        double lat, lng, latDestino, lngDestino;
        int estatus; // 1 open, 0 no taxi, 9 cancelled
        Taxi taxi;
    }

    static final List<Taxi> flota = new ArrayList<>();
    static final Map<String, String> bloqueados = new HashMap<>();
    /**
     * Insertion order is kept, so GTR lists a phone's requests oldest first; nothing is ever
     * removed, which keeps the size-based ids unique.
     */
    static final Map<String, Solicitud> solicitudes = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        // Each data line is split on '|'; a TAXI line needs nine fields and a BLOQUEADO line
        // three, and a shorter one throws and stops startup, while lines with other tags are
        // skipped.
        for (String linea : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/server/flota.txt"))) {
            String[] c = linea.split("\\|");
            if (c[0].equals("TAXI")) {
                Taxi t = new Taxi();
                t.tipo = c[1]; t.chofer = c[2]; t.compania = c[3]; t.telefono = c[4]; t.logo = c[5]; t.foto = c[6];
                t.lat = Double.parseDouble(c[7]);
                t.lng = Double.parseDouble(c[8]);
                flota.add(t);
            } else if (c[0].equals("BLOQUEADO")) {
                bloqueados.put(c[1], c[2]);
            }
        }
        // Bound to the loopback address only, so only clients on the same machine can connect.
        try (ServerSocket servidor = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("ServidorDespacho listening on port " + servidor.getLocalPort());
            while (true) {
                try (Socket cliente = servidor.accept()) {
                    // The 2 s timeout stops leerComando from blocking forever on a client that
                    // sends fewer separators than expected.
                    cliente.setSoTimeout(2000);
                    String respuesta;
                    try {
                        // The -1 limit keeps trailing empty fields, so "CTR|1001|||" splits into
                        // five parts and the fixed indexes in atender stay valid.
                        respuesta = atender(leerComando(cliente.getInputStream()).split("\\|", -1));
                    } catch (RuntimeException e) {
                        respuesta = "No se pudo atender el comando.";
                    }
                    cliente.getOutputStream().write((respuesta + "@").getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    System.err.println(e);
                }
            }
        }
    }

    /**
     * Reads byte by byte; the text before the first '|' names the command, which sets how many
     * separators to wait for. "CTR|1001|a|b|" stops after its fourth '|'; an unknown name expects
     * 1, so it stops right at the first '|'.
     */
    static String leerComando(InputStream in) throws IOException {
        ByteArrayOutputStream leido = new ByteArrayOutputStream();
        int separadores = 0, esperados = Integer.MAX_VALUE, b;
        try {
            while (separadores < esperados && (b = in.read()) != -1) {
                leido.write(b);
                if (b == '|' && ++separadores == 1) {
                    // The buffer minus its trailing '|' is the command name.
                    esperados = SEPARADORES.getOrDefault(leido.toString(StandardCharsets.UTF_8.name()).substring(0, leido.size() - 1), 1);
                }
            }
        } catch (SocketTimeoutException e) {
            // an unknown command without its separators: take what came
        }
        return leido.toString(StandardCharsets.UTF_8.name());
    }

    static String atender(String[] c) {
        Solicitud s;
        switch (c[0]) {
            case "STR":
                // The phone is blocked by the field at index 1, and the stored reason is sent
                // back.
                if (bloqueados.containsKey(c[1])) {
                    return "STR|BLOQUEADO|" + bloqueados.get(c[1]) + "|";
                }
                s = new Solicitud();
                // Ids run 1001, 1002, … in order of arrival, counting requests that got no taxi.
                s.id = String.valueOf(1001 + solicitudes.size());
                s.lat = Double.parseDouble(c[2]);
                s.lng = Double.parseDouble(c[3]);
                s.direccion = c[4];
                s.imei = c[6];
                s.tipo = c[8];
                s.nombre = c[11];
                s.latDestino = Double.parseDouble(c[12]);
                s.lngDestino = Double.parseDouble(c[13]);
                s.direccionDestino = c[14];
                s.fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                for (Taxi t : flota) {
                    // Keeps the nearest free taxi of the requested type; the strict comparison
                    // means that on a tie the earlier taxi in the file wins.
                    if (t.libre && t.tipo.equals(s.tipo)
                            && (s.taxi == null || km(s.lat, s.lng, t.lat, t.lng) < km(s.lat, s.lng, s.taxi.lat, s.taxi.lng))) {
                        s.taxi = t;
                    }
                }
                // Stored even with no taxi, so GTR and ETR can still report it.
                solicitudes.put(s.id, s);
                if (s.taxi == null) {
                    // An empty id tells the client that no taxi was found.
                    return "STR|OK||";
                }
                s.taxi.libre = false;
                s.estatus = 1;
                return "STR|OK|" + s.id + "|";
            case "CTR":
                // An unknown id breaks out of the switch to the "No existe" reply at the end.
                if ((s = solicitudes.get(c[1])) == null) break;
                s.estatus = 9;
                // Cancelling again only sets the same flags, so a repeated CTR also answers OK.
                if (s.taxi != null) s.taxi.libre = true;
                return "CTR|OK|" + s.id + "|";
            case "GTR":
                StringBuilder historial = new StringBuilder();
                for (Solicitud h : solicitudes.values()) {
                    if (!h.imei.equals(c[1])) continue;
                    // Each record has 28 fields, most of them left empty; records are joined with
                    // '|' and each one ends with '$'.
                    String[] r = new String[28];
                    Arrays.fill(r, "");
                    r[0] = "GTR"; r[1] = h.id; r[9] = String.valueOf(h.estatus); r[12] = h.direccionDestino;
                    r[14] = h.nombre; r[17] = h.tipo; r[25] = tarifa(h.lat, h.lng, h.latDestino, h.lngDestino);
                    r[26] = h.direccion; r[27] = h.fecha;
                    if (h.taxi != null) {
                        r[4] = h.taxi.chofer; r[7] = h.taxi.telefono; r[24] = h.taxi.compania;
                    }
                    historial.append(String.join("|", r)).append('$');
                }
                // A phone with no requests gets the fixed answer "GTR|NO|".
                return historial.length() == 0 ? "GTR|NO|" : historial.toString();
            case "TRH":
                if ((s = solicitudes.get(c[1])) == null) break;
                // The route has two points, origin then destination, each one introduced by "$P|".
                return "TRH|" + s.id + "|$P|" + s.lat + "|" + s.lng + "$P|" + s.latDestino + "|" + s.lngDestino + "$";
            case "ETR":
                if ((s = solicitudes.get(c[1])) == null) break;
                // A blank Taxi gives empty strings in the reply when no taxi was assigned.
                Taxi t = s.taxi != null ? s.taxi : new Taxi();
                String aviso = s.estatus == 1
                        ? "Su taxi va en camino: " + t.chofer + ", a " + String.format(Locale.US, "%.1f", km(t.lat, t.lng, s.lat, s.lng)) + " km."
                        : s.estatus == 9 ? "La solicitud fue cancelada." : "No se encontro ningun taxi disponible.";
                return "ETR|OK|" + s.estatus + "|" + t.telefono + "|" + t.compania + "|" + t.logo + "|" + t.foto + "|" + aviso + "|";
            case "CTZ":
                // Quotes a fare from four coordinates in the order origin latitude, origin
                // longitude, destination latitude, destination longitude, without storing
                // anything.
                return "CTZ|OK|" + tarifa(Double.parseDouble(c[1]), Double.parseDouble(c[2]), Double.parseDouble(c[3]), Double.parseDouble(c[4])) + "|";
            default:
                return "Comando no reconocido.";
        }
        return "No existe la solicitud " + c[1] + ".";
    }

    static String tarifa(double lat, double lng, double latDestino, double lngDestino) {
        // Locale.US keeps '.' as the decimal separator whatever the host locale is.
        return String.format(Locale.US, "%.2f", TARIFA_BASE + TARIFA_KM * km(lat, lng, latDestino, lngDestino));
    }

    // Straight-line (great-circle) distance in km.
    static double km(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula with an Earth radius of 6371 km: one degree of latitude gives 6371 ×
        // π/180 ≈ 111.19 km.
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
