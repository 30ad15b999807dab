/*
 * Wraps one S3 client for uploading, downloading, URL lookup, object deletion and bucket creation
 * or removal. createAWSCredential must run first, because it builds the client that every other
 * method reads from the shared s3client field; any earlier call meets a null field and throws
 * NullPointerException. Each operation hands its arguments to the matching client call and
 * rethrows AmazonServiceException unchanged.
 */
package com.mellatix.manager;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

public class AmazonS3APIWrapper {
	/**
	 * Set only by createAWSCredential; each later call replaces the client.
	 */
	private AmazonS3 s3client;
	private AWSCredentials credentials = null;

	public void createAWSCredential(  String YourAccessKeyID, String YourSecretAccessKey  ) throws Exception {
		try {

			 credentials = new BasicAWSCredentials( 
					 YourAccessKeyID, 
					 YourSecretAccessKey 
					); 
			s3client = new AmazonS3Client(credentials);
			
			// an S3 endpoint other than Amazon's, where the setting names one
			String strEndpoint = System.getProperty("s3.endpoint");
			if (strEndpoint != null) {
				s3client.setEndpoint(strEndpoint);
			}
		} catch ( AmazonServiceException ase ) {
			throw ase;
		}
	}

	public void uploadFileInAws(  String  uploadBucketName,  String uploadFileName,  String uploadFilePath  ) throws Exception { 
		try {
			 
			 // Sends the local file at uploadFilePath, stored under the key uploadFileName.
			 s3client.putObject(
					 new PutObjectRequest(                     
							 uploadBucketName,                    
							 uploadFileName,                    
							 new File( uploadFilePath )
					)
			);  
		} catch (AmazonServiceException ase) {
			throw ase; 
		} 
	}
	public String getUploadedUrl ( String bucketName,  String fileName ) throws Exception {
		String uploadUrl = null; 
		try {
			// Returns the client's URL for this bucket and key as text.
			uploadUrl = s3client.getUrl( bucketName, fileName).toString();		 
		} catch (AmazonServiceException ase) {
			throw ase; 
		} 
		return uploadUrl;
	}
	
	
	/**
	 * AmazonServiceException is unchecked, so this method needs no throws clause.
	 */
	public void downloadFile( String downloadBucketName, String downloadFileName,  String downloadedFilePath) {
		 
		try {		 
		  File FileLoction = new File(downloadedFilePath); 
		  // Writes the object's content into the local file at downloadedFilePath.
		  s3client.getObject(
		    new GetObjectRequest(downloadBucketName, downloadFileName), FileLoction);
		}  	    catch (AmazonServiceException ase) {          
			throw ase; 
		 }
	}
	
	public void deletFile(String bucketName, String FileName) throws Exception{
		try {
		s3client.deleteObject (bucketName, FileName);
		}  	    catch (AmazonServiceException ase) {          
				throw ase; 
			 }

	}
	public void createNewBucket( String NewBucketName ) throws Exception {		 
		try {
			s3client.createBucket ( NewBucketName );
		}  	    catch (AmazonServiceException ase) {          
				throw ase; 
			 }
	}
	
	public void deleteBucket( String deletingBucketName  ) throws Exception {		 
		try {
			s3client.deleteBucket(deletingBucketName);
		}  	    catch (AmazonServiceException ase) {          
				throw ase; 
			 }
	}
	
	/**
	 * Only builds a wrapper with no client; nothing else runs.
	 */
	public static void main( String[] arg ){
		new AmazonS3APIWrapper();
	}
}
