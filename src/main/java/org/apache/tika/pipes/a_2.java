/*
 * Static one-call helpers for processes, temp files, directories and regex groups. B and u wait on
 * a process for at most 500 and 30 of the caller's time units, returning false if it is still
 * running. C, D, e and y read named groups from a matcher that must already have matched. m
 * creates a temp file with a fixed prefix and suffix, n sends process output to a file, o walks a
 * directory tree, p creates directories, and a asks for a low-latency audio track.
 */
package org.apache.tika.pipes;

import android.media.AudioTrack;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

public abstract class a_2 {

    public static boolean B(Process process, TimeUnit unit) throws InterruptedException {
        return process.waitFor(500, unit);
    }

    public static String C(Matcher matcher) {
        return matcher.group("separator");
    }

    public static String D(Matcher matcher) {
        return matcher.group("secondOrganization");
    }

    public static AudioTrack.Builder a(AudioTrack.Builder builder) {
        return builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
    }

    public static String e(Matcher matcher) {
        return matcher.group("mainOrganization");
    }

    public static Path m(FileAttribute[] emptyFileAttributes) throws IOException {
        return Files.createTempFile("TIKA_streamstore_", ".tmp", emptyFileAttributes);
    }

    public static void n(ProcessBuilder processBuilder, File file) {
        processBuilder.redirectOutput(file);
    }

    public static void o(Path tempOutputDir, FileVisitor visitor) throws IOException {
        Files.walkFileTree(tempOutputDir, visitor);
    }

    public static void p(Path outputDir, FileAttribute[] dirAttrs) throws IOException {
        Files.createDirectories(outputDir, dirAttrs);
    }

    public static boolean u(Process process, TimeUnit unit) throws InterruptedException {
        return process.waitFor(0x1e, unit);
    }

    public static String y(Matcher matcher) {
        return matcher.group("identifier");
    }
}
