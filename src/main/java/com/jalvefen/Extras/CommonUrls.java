package com.jalvefen.Extras;

/**
 * Addresses of the backend: the HTTP API, the Socket.io server, the image storage and the
 * identity service that hands out the storage credentials.
 */
public class CommonUrls {

    /**
     * The derived fields below are built once, when the class loads. Assigning host later does not
     * change them.
     */
    public static String host = "http://127.0.0.1:8090/";

    /**
     * API calls append their endpoint name here, e.g. commonUrl + "checkContacts".
     */
    public static String commonUrl = host + "api/";

    public static String socketUrl = "http://127.0.0.1:8091";

    public static String storageUrl = host + "s3";

    public static String identityUrl = host + "cognito";

    public static String COGNITO_POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";

    /**
     * The bucket name is part of imageUrl, so it appears in every image link.
     */
    public static String bucketAmazon_Name = "imagebucket";

    /**
     * Public link of an uploaded image is imageUrl + folder + "/Image/" + fileName.
     */
    public static String imageUrl = storageUrl + "/" + bucketAmazon_Name + "/";
}
