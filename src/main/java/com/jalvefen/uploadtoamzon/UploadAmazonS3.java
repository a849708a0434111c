/*
 * Builds a single S3 client per process, lazily, with the region, identity endpoint and storage
 * endpoint set from the pool id and CommonUrls. Upload_data blocks in putObject, so it must run
 * off the main thread. Success or failure is posted back to the main looper through the shared
 * handler, where the Upload_CallBack runs.
 */
package com.jalvefen.uploadtoamzon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.jalvefen.Extras.CommonUrls;

import java.io.File;

/**
 * Uploads images to the storage bucket with Cognito credentials of the identity pool.
 */
public class UploadAmazonS3 {

    private static final String TAG = "UploadAmazonS3";
    private static UploadAmazonS3 instance;
    private final AmazonS3Client s3Client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UploadAmazonS3(String cognitoPoolId) {
        // The region is the pool id's text before ':', so "us-east-1:abc" gives "us-east-1". An id
        // without ':' makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
        Region region = Region.getRegion(cognitoPoolId.substring(0, cognitoPoolId.indexOf(':')));
        AmazonCognitoIdentityClient identityClient =
                new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
        identityClient.setRegion(region);
        // setEndpoint comes after setRegion, which sets an endpoint of its own, so the identity
        // calls go to CommonUrls.identityUrl.
        identityClient.setEndpoint(CommonUrls.identityUrl);
        CognitoCredentialsProvider credentials =
                new CognitoCredentialsProvider(null, cognitoPoolId, null, null, identityClient, null);
        s3Client = new AmazonS3Client(credentials, region);
        // As with the identity client, the custom storage endpoint replaces the one the region
        // would give.
        s3Client.setEndpoint(CommonUrls.storageUrl);
        // Path-style addressing puts the bucket in the URL path, as endpoint/bucket/key, instead
        // of in the host name.
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Once it exists, the
     * pool id passed by later calls has no effect.
     */
    public static synchronized UploadAmazonS3 getInstance(Context context, String cognitoPoolId) {
        if (instance == null) {
            instance = new UploadAmazonS3(cognitoPoolId);
        }
        return instance;
    }

    /**
     * Puts the file at folder/Image/fileName in the bucket; runs on the caller's (worker) thread,
     * the callback on the main thread.
     */
    public void Upload_data(String bucket, File file, String folder, String fileName, final Upload_CallBack callBack) {
        // For example, folder "42" and fileName "a.jpg" give the key "42/Image/a.jpg", which is
        // also what sucess receives.
        final String key = folder + "/Image/" + fileName;
        try {
            s3Client.putObject(bucket, key, file);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.sucess(key);
                }
            });
        } catch (final Exception e) {
            Log.e(TAG, "Upload failed: " + e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // String.valueOf turns a null exception message into "null", so error never
                    // receives null.
                    callBack.error(String.valueOf(e.getMessage()));
                }
            });
        }
    }

    public interface Upload_CallBack {
        void sucess(String sucess);

        void error(String error);
    }
}
