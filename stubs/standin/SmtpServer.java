// Stand-in for the mail server smtp.163.com (port 25): plain SMTP with EHLO/HELO, AUTH LOGIN or AUTH PLAIN (any
// non-empty user name and password), MAIL FROM, RCPT TO, DATA, RSET, NOOP, QUIT. Keeps every mail it receives in
// `mails` and prints it; sends nothing on.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class SmtpServer {
    /** A received mail; data is the message as sent, without the closing dot, bytes as ISO-8859-1 characters. */
    public static class Mail {
        public final String from;
        public final List<String> to;
        public final String data;

        Mail(String from, List<String> to, String data) {
            this.from = from;
            this.to = to;
            this.data = data;
        }

        @Override
        public String toString() {
            return "MAIL FROM " + from + " TO " + to + "\r\n" + data;
        }
    }

    /** Every mail received, oldest first. */
    public static final List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());

    public static void start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port);
        Thread acceptor = StandIns.daemon(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        StandIns.daemon(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    session(socket);
                                } catch (IOException e) {
                                    System.out.println("stand-in smtp: " + e);
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }).start();
                    } catch (IOException e) {
                        System.out.println("stand-in smtp: " + e);
                        return;
                    }
                }
            }
        });
        acceptor.start();
    }

    static void session(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        OutputStream out = socket.getOutputStream();
        reply(out, "220 smtp.163.com ESMTP stand-in");
        boolean authed = false;
        String from = null;
        List<String> to = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null) {
            String upper = line.toUpperCase();
            if (upper.startsWith("EHLO")) {
                reply(out, "250-smtp.163.com\r\n250 AUTH LOGIN PLAIN");
            } else if (upper.startsWith("HELO")) {
                reply(out, "250 smtp.163.com");
            } else if (upper.startsWith("AUTH LOGIN")) {
                String user = line.length() > 11 ? line.substring(11).trim() : ask(in, out, "334 VXNlcm5hbWU6");
                String password = ask(in, out, "334 UGFzc3dvcmQ6");
                authed = loggedIn(out, decode(user), decode(password));
            } else if (upper.startsWith("AUTH PLAIN")) {
                String response = line.length() > 11 ? line.substring(11).trim() : ask(in, out, "334 ");
                String[] parts = String.valueOf(decode(response)).split("\0", -1);
                authed = loggedIn(out, parts.length == 3 ? parts[1] : null, parts.length == 3 ? parts[2] : null);
            } else if (upper.startsWith("AUTH")) {
                reply(out, "504 5.5.4 unrecognized authentication type");
            } else if (upper.startsWith("MAIL FROM:")) {
                if (!authed) {
                    reply(out, "530 5.7.0 authentication required");
                } else {
                    from = address(line.substring(10));
                    to.clear();
                    reply(out, "250 2.1.0 ok");
                }
            } else if (upper.startsWith("RCPT TO:")) {
                if (from == null) {
                    reply(out, "503 5.5.1 MAIL first");
                } else {
                    to.add(address(line.substring(8)));
                    reply(out, "250 2.1.5 ok");
                }
            } else if (upper.equals("DATA")) {
                if (to.isEmpty()) {
                    reply(out, "503 5.5.1 RCPT first");
                    continue;
                }
                reply(out, "354 end data with <CR><LF>.<CR><LF>");
                StringBuilder data = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                }
                if (line == null) return;
                Mail mail = new Mail(from, new ArrayList<>(to), data.toString());
                // A real mail server would pass the mail on towards the recipients. Here it stays
                // only in mails and on standard output, so no mailbox ever receives it, and RCPT
                // TO accepts any address.
                mails.add(mail);
                System.out.println("stand-in smtp received:\r\n" + mail);
                from = null;
                to.clear();
                reply(out, "250 2.0.0 ok: queued");
            } else if (upper.equals("RSET")) {
                from = null;
                to.clear();
                reply(out, "250 2.0.0 ok");
            } else if (upper.equals("NOOP")) {
                reply(out, "250 2.0.0 ok");
            } else if (upper.equals("QUIT")) {
                reply(out, "221 2.0.0 bye");
                return;
            } else {
                reply(out, "502 5.5.2 command not recognized");
            }
        }
    }

    private static boolean loggedIn(OutputStream out, String user, String password) throws IOException {
        // Only emptiness is checked, so a wrong password still gets 235 and unlocks MAIL FROM; a
        // real mail server checks the credentials and answers 535 when they are wrong.
        boolean ok = user != null && !user.isEmpty() && password != null && !password.isEmpty();
        reply(out, ok ? "235 2.7.0 authentication successful" : "535 5.7.8 authentication failed");
        return ok;
    }

    private static String ask(BufferedReader in, OutputStream out, String prompt) throws IOException {
        reply(out, prompt);
        return in.readLine();
    }

    /** The base64 text decoded as UTF-8, or null when it is none. */
    private static String decode(String base64) {
        try {
            return base64 == null ? null : new String(Base64.getDecoder().decode(base64.trim()), "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /** "<a@b> SIZE=1" -> "a@b" */
    private static String address(String arg) {
        String s = arg.trim();
        int lt = s.indexOf('<'), gt = s.indexOf('>');
        return lt >= 0 && gt > lt ? s.substring(lt + 1, gt) : s.split(" ")[0];
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes("ISO-8859-1"));
        out.flush();
    }
}
