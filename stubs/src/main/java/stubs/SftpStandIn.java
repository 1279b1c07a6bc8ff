/*
 * Stand-in for the SFTP server of the output files: Apache MINA SSHD on 127.0.0.1 serving one
 * folder over SFTP to one user with a password.
 * Arguments: port, host key file (OpenSSH), served folder, user, password.
 */
package stubs;

import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.FileKeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class SftpStandIn {

	public static void main(String[] args) throws Exception {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(Integer.parseInt(args[0]));
		server.setKeyPairProvider(new FileKeyPairProvider(Paths.get(args[1])));
		server.setFileSystemFactory(new VirtualFileSystemFactory(Paths.get(args[2]).toAbsolutePath()));
		server.setPasswordAuthenticator((user, password, session) -> args[3].equals(user) && args[4].equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.start();
		Thread.currentThread().join();
	}
}
