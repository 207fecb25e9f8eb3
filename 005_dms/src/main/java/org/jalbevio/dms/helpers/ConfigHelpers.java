package org.jalbevio.dms.helpers;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableGroupType;

/**
 * Checks for the configuration panels: clashes with other configured servers and file system
 * checks. A lookup failure counts as "no clash".
 */
public class ConfigHelpers {

	/**
	 * True when another server (other id) of the group type has this name.
	 */
	public static boolean checkServerNameExists(int id, String name, VariableGroupType groupType) {
		try {
			for (IVariablesImpl server : getServers(groupType)) {
				if (server.getId() != id && name.equals(server.getServerName())) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The server of the group type with this id, or null when there is none or the lookup fails.
	 */
	public static IVariablesImpl getServerById(int id, VariableGroupType groupType) {
		try {
			for (IVariablesImpl server : getServers(groupType)) {
				if (server.getId() == id) {
					return server;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * True when another server (other id) uses this port. All FTP, SFTP and SMTP servers count,
	 * because they all listen on the same host.
	 */
	public static boolean checkServerPortExists(int id, int port, VariableGroupType groupType) {
		try {
			for (IVariablesImpl server : ImportProcessHelpers.getServerProcesses()) {
				Variable portVariable = server.getVariableByKey("port");
				if (server.getId() != id && portVariable != null && String.valueOf(port).equals(portVariable.getVariableValue())) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * True when the folder is the upload folder of another server (other folder variable) of any
	 * type, e.g. an FTP server and a folder watcher on "/data/in".
	 */
	public static boolean checkUploadFolderExists(int id, int folderVariableId, String folder, VariableGroupType groupType) {
		try {
			Path path = Paths.get(folder).normalize();
			for (IVariablesImpl server : ImportProcessHelpers.getServerProcesses()) {
				Variable folderVariable = server.getVariableByKey("folder");
				if (folderVariable != null && folderVariable.getId() != folderVariableId && folderVariable.getVariableValue() != null
						&& path.equals(Paths.get(folderVariable.getVariableValue()).normalize())) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * True when something accepts connections on host:port.
	 */
	public static boolean portUsed(String host, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 1000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean checkFileSystemFolderExists(String folder) {
		try {
			return Files.isDirectory(Paths.get(folder));
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean checkFileSystemFileExists(String file) {
		try {
			return Files.isRegularFile(Paths.get(file));
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isWritable(String folder) {
		try {
			return Files.isWritable(Paths.get(folder));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True when the file can be run and "<file> --version" ends with exit code 0 within 10 s.
	 */
	public static boolean checkTesseractExecutable(String file) {
		try {
			if (!Files.isExecutable(Paths.get(file))) {
				return false;
			}
			Process process = new ProcessBuilder(file, "--version").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (!process.waitFor(10, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				return false;
			}
			return process.exitValue() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	private static List<IVariablesImpl> getServers(VariableGroupType groupType) throws Exception {
		switch (groupType) {
		case FTP:
			return ImportProcessHelpers.getServerFTPProcesses();
		case SFTP:
			return ImportProcessHelpers.getServerSFTPProcesses();
		case SMTP:
			return ImportProcessHelpers.getServerSMTPProcesses();
		case FOLDERS:
			return ImportProcessHelpers.getServerFolderProcesses();
		case IMPORT_PROCESS:
			return ImportProcessHelpers.getImportProcesses();
		case API:
			return ImportProcessHelpers.getModuleProcesses();
		default:
			return new LinkedList<IVariablesImpl>();
		}
	}
}
