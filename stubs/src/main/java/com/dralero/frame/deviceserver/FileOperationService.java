package com.dralero.frame.deviceserver;

import android.content.Context;

import com.dralero.frame.aidl.IFileOprationService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the device service's privileged file access (key 1031) on the host's files. Copy
 * and move replace the target. The USB stick is the directory "usb_device" in the app's files
 * directory (a run plugs it in by making it); mounting links it at "usb" beside it, the
 * stand-in's mount point (the repository names none).
 */
class FileOperationService extends IFileOprationService.Stub {
    private static final PosixFilePermission[] PERMISSIONS = {
            PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
            PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
            PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ};

    private final Context context;

    FileOperationService(Context context) {
        this.context = context;
    }

    @Override
    public boolean copy(String from, String to) {
        try {
            File source = new File(from);
            if (!source.exists()) {
                return false;
            }
            delete(to);
            copyTree(source, new File(to));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copyTree(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public boolean move(String from, String to) {
        File source = new File(from);
        if (!source.exists()) {
            return false;
        }
        delete(to);
        return source.renameTo(new File(to)) || (copy(from, to) && delete(from));
    }

    @Override
    public boolean mkdirs(String dirPath) {
        File dir = new File(dirPath);
        return dir.mkdirs() || dir.isDirectory();
    }

    @Override
    public boolean chmod(String mode, String file) {
        File target = new File(file);
        if (mode == null || !mode.matches("[0-7]{3,4}") || !target.exists()) {
            return false;
        }
        int bits = Integer.parseInt(mode, 8);
        Set<PosixFilePermission> permissions = new HashSet<PosixFilePermission>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if ((bits & (1 << i)) != 0) {
                permissions.add(PERMISSIONS[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(target.toPath(), permissions);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean delete(String filePath) {
        File file = new File(filePath);
        String[] children = file.isDirectory() ? file.list() : null;
        if (children != null && !Files.isSymbolicLink(file.toPath())) {
            for (String name : children) {
                delete(new File(file, name).getPath());
            }
        }
        return file.delete();
    }

    @Override
    public boolean createNewFile(String filePath) {
        try {
            return new File(filePath).createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String[] getFileList(String filePath) {
        return new File(filePath).list();
    }

    private File mountPoint() {
        return new File(context.getFilesDir(), "usb");
    }

    @Override
    public boolean mountUsbDevice() {
        File device = new File(context.getFilesDir(), "usb_device");
        if (!device.isDirectory()) {
            return false;
        }
        File point = mountPoint();
        if (Files.isSymbolicLink(point.toPath())) {
            return true;
        }
        try {
            Files.createSymbolicLink(point.toPath(), device.toPath());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean umountUsbDevice() {
        File point = mountPoint();
        return Files.isSymbolicLink(point.toPath()) && point.delete();
    }
}
