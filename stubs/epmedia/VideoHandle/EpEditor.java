// Stand-in for EpMedia's VideoHandle.EpEditor (an outside library no registry serves): only music(),
// done for real by running the system ffmpeg/ffprobe (Debian package ffmpeg, on PATH).
package VideoHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /** Mixes audioin into videoin (video stream copied); the video's own sound, if any, at videoVolume. Blocks until done. */
    public static void music(String videoin, String audioin, String output, float videoVolume, float audioVolume, OnEditorListener listener) {
        try {
            String filter = hasAudio(videoin)
                    ? "[0:a]volume=" + videoVolume + "[a0];[1:a]volume=" + audioVolume + "[a1];[a0][a1]amix=inputs=2:duration=first[aout]"
                    : "[1:a]volume=" + audioVolume + ",apad[aout]";
            List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-i", videoin, "-i", audioin,
                    "-filter_complex", filter, "-map", "0:v:0", "-map", "[aout]", "-c:v", "copy", "-c:a", "aac", "-shortest", output));
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            double duration = 0;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = DURATION.matcher(line);
                    if (duration == 0 && m.find()) {
                        duration = seconds(m);
                    }
                    m = TIME.matcher(line);
                    if (duration > 0 && m.find()) {
                        listener.onProgress((float) Math.min(1.0, seconds(m) / duration));
                    }
                }
            }
            if (process.waitFor() == 0 && new File(output).length() > 0) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure();
        }
    }

    private static boolean hasAudio(String path) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a",
                "-show_entries", "stream=index", "-of", "csv=p=0", path).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line.trim());
            }
        }
        return process.waitFor() == 0 && out.toString().matches("\\d+.*");
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
