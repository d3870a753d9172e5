// Stand-in for Firebase Storage: a path under the local storage folder. Each operation is done at
// once on the calling thread; its task completes on the main looper (see README).
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** Empty segments are dropped, so "diary//a.jpg" is "diary/a.jpg". */
    public StorageReference child(String pathString) {
        StringBuilder out = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                out.append(out.length() == 0 ? "" : "/").append(part);
            }
        }
        return new StorageReference(out.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Copies a file:// Uri (the only kind the app passes) into storage. */
    public UploadTask putFile(Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return new UploadTask(new StorageException("Only file:// Uris can be uploaded here: " + uri, null));
        }
        try (InputStream in = new FileInputStream(uri.getPath())) {
            return new UploadTask(store(in));
        } catch (IOException e) {
            return new UploadTask(new StorageException(e.getMessage(), e));
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(store(new ByteArrayInputStream(bytes)));
    }

    /** A file:// Uri of the stored object, or a StorageException if there is none. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? answer(Uri.fromFile(file), null) : answer(null, notFound());
    }

    /** Removes the object, and folders left empty; a StorageException if there is none. */
    public Task<Void> delete() {
        File file = file();
        if (!file.isFile() || !file.delete()) {
            return answer(null, notFound());
        }
        // File.delete() removes only empty folders, so the walk up stops at the first non-empty one.
        File root = FirebaseStorage.root();
        File dir = file.getParentFile();
        while (dir != null && !dir.equals(root) && dir.delete()) {
            dir = dir.getParentFile();
        }
        return answer(null, null);
    }

    /** The objects directly under this folder; an absent folder lists as empty. */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        File[] files = file().listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                items.add(child(file.getName()));
            }
        }
        return answer(new ListResult(items), null);
    }

    private File file() {
        return path.isEmpty() ? FirebaseStorage.root() : new File(FirebaseStorage.root(), path);
    }

    /** Writes the object; returns the failure, or null. */
    private Exception store(InputStream in) {
        if (path.isEmpty()) {
            return new StorageException("Cannot upload to the storage root", null);
        }
        File file = file();
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return null;
        } catch (IOException e) {
            return new StorageException(e.getMessage(), e);
        }
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location: " + path, null);
    }

    static <T> Task<T> answer(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                source.setResult(result);
            } else {
                source.setException(error);
            }
        });
        return source.getTask();
    }
}
