/*
 * Runs AmazonS3APIWrapper against an S3Proxy server that keeps its blobs in memory, with fixed
 * credentials. Before each test the proxy's address goes into the s3.endpoint property, then
 * credentials are created and the bucket "reports" is made. After each test the property is
 * cleared.
 */
package com.mellatix.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazonaws.AmazonServiceException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.gaul.s3proxy.junit.S3ProxyExtension;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class AmazonS3APIWrapperTest {
	@RegisterExtension
	static final S3ProxyExtension S3_PROXY = S3ProxyExtension.builder().withBlobStoreProvider("transient").withCredentials("access", "secret").build();
	
	@TempDir
	Path pathTemp;
	
	private final AmazonS3APIWrapper s3Wrapper = new AmazonS3APIWrapper();
	
	@BeforeEach
	void connect() throws Exception {
		System.setProperty("s3.endpoint", S3_PROXY.getUri().toString());
		s3Wrapper.createAWSCredential(S3_PROXY.getAccessKey(), S3_PROXY.getSecretKey());
		s3Wrapper.createNewBucket("reports");
	}
	
	@AfterEach
	void clearEndpoint() {
		// Clearing the property keeps the proxy's address from reaching tests in other classes
		// that run later in the same JVM.
		System.clearProperty("s3.endpoint");
	}
	
	@Test
	void uploadsGivesUrlDownloadsAndDeletes() throws Exception {
		for (String strKey : new String[] { "a/report.pdf", "logo.png" }) {
			// Turns the slash of "a/report.pdf" into an underscore, so the local file sits
			// directly in the temp directory.
			Path pathUpload = Files.write(pathTemp.resolve(strKey.replace('/', '_')), ("content of " + strKey).getBytes());
			Path pathDownload = pathTemp.resolve("downloaded");
			
			s3Wrapper.uploadFileInAws("reports", strKey, pathUpload.toString());
			// The URL is expected in path style: the proxy's address, then the bucket, then the
			// key with its slash kept.
			assertEquals(S3_PROXY.getUri() + "/reports/" + strKey, s3Wrapper.getUploadedUrl("reports", strKey));
			s3Wrapper.downloadFile("reports", strKey, pathDownload.toString());
			assertArrayEquals(Files.readAllBytes(pathUpload), Files.readAllBytes(pathDownload));
			
			s3Wrapper.deletFile("reports", strKey);
			// A second download of the deleted key is expected to fail, which shows that the
			// delete reached the server.
			assertThrows(AmazonServiceException.class, () -> s3Wrapper.downloadFile("reports", strKey, pathDownload.toString()));
		}
		// The bucket is deleted only after both of its keys are gone, since S3 refuses to delete a
		// bucket that is not empty.
		s3Wrapper.deleteBucket("reports");
	}
	
	@Test
	void downloadOfMissingKeyRaisesServiceError() {
		AmazonServiceException ase = assertThrows(AmazonServiceException.class, () -> s3Wrapper.downloadFile("reports", "missing.pdf", pathTemp.resolve("missing.pdf").toString()));
		// The service error is expected to carry the server's status 404, not a local file error.
		assertEquals(404, ase.getStatusCode());
	}
}
