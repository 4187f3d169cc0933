package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a stream's status from its Shoutcast server's page 7.html, whose body is one line:
 * current listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and
 * the song title (which may itself hold commas).
 */
public class ShoutcastMetadataTask extends MetadataTask<String, StreamMetadata> {
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final ResultLoader.ResultListener listener;

    public ShoutcastMetadataTask(ResultLoader.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... uris) {
        String uri = uris[0];
        int code;
        try {
            // The page sits at the root of the stream's server, whatever the stream's own path.
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(uri), "/7.html").openConnection();
            // Shoutcast serves the page only to browsers; any other client gets the audio stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    StreamMetadata metadata = parse(read(connection.getInputStream()));
                    if (metadata != null) {
                        return metadata;
                    }
                    code = -1;
                } else {
                    code = status == HttpURLConnection.HTTP_NOT_FOUND ? -3 : -2;
                }
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            code = -1;
        } catch (IOException e) {
            e.printStackTrace();
            code = -2;
        }
        listener.onError(uri, code);
        return StreamMetadata.empty();
    }

    @Override
    protected void onPostExecute(StreamMetadata result) {
        listener.onResult(result);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The status in a 7.html page, or null when its body is not such a line. */
    static StreamMetadata parse(String html) {
        Matcher body = BODY.matcher(html);
        String text = Html.fromHtml(body.find() ? body.group(1) : html).toString().trim();
        String[] fields = text.split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new StreamMetadata(numbers[1], numbers[0], numbers[4], numbers[2], numbers[3], numbers[5], fields[6].trim());
    }
}
