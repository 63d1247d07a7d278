/*
 * Declares the Retrofit HTTP interface the app uses to reach its backend. Each method maps one
 * relative URL and verb, and Retrofit generates the implementation at runtime from the
 * annotations. Path arguments are substituted into the URL templates and header arguments become
 * request headers. Multipart methods send a map of named bodies, plus an optional file part. No
 * method runs a request: each returns a Call that must be executed or enqueued once, so a retry
 * needs a clone. The create, update and delete endpoints for companies, ads, products, managers
 * and images each send both a Token and a Challenge header.
 */
package caldedex.ir.caldedex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface APIService {
    /**
     * Returns one ad parsed into AdDetails; unlike the admin ad methods further down, it sends no
     * Token header.
     */
    @GET("/api/fa/novin/GetAdDetails/{adId}/{randomnumber}")
    Call<AdDetails> GetAdDetails(@Path("adId") int id, @Path("randomnumber") int random);

    /**
     * The body is declared as a raw String rather than a model, so the caller parses it; a
     * Token-only overload of the same name further down returns a typed CompanyDetails.
     */
    @GET("/api/fa/novin/GetCompanyDetails2/{generationid}/{randomnumber}")
    Call<String> GetCompanyDetails(@Header("Token") String token, @Path("generationid") int generationid, @Path("randomnumber") int random);

    /**
     * The three ints fill id, id2 and id3 in order, e.g. (5, 0, 12) requests
     * /api/fa/products/GetCategoryAtt/5/0/12.
     */
    @GET("/api/fa/products/GetCategoryAtt/{id}/{id2}/{id3}")
    Call<List<AttributeValue>> GetCategoryAtt(@Header("Token") String token, @Path("id") int id, @Path("id2") int id2, @Path("id3") int id3);

    @Streaming
    @GET("/novin/{apkpath}")
    Call<ResponseBody> downloadFile(@Path("apkpath") String apkpath);

    /**
     * The eight arguments fill the template left to right, and a null SearchText makes Retrofit
     * reject the call. SearchText is URL-encoded, so "a b" becomes a%20b. The result is an untyped
     * list, so callers must read each element's structure themselves.
     */
    @GET("/api/fa/novin/GetCompaneis/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{SearchText}")
    Call<List<Object>> GetCompanies(
            @Path("maincategoryID") int maincategoryID,
            @Path("CategoryID") int CategoryID,
            @Path("subCategoryID") int subCategoryID,
            @Path("ProvinceID") int ProvinceID,
            @Path("CityID") int CityID,
            @Path("IndustrialID") int IndustrialID,
            @Path("PageID") int PageID,
            @Path("SearchText") String SearchText
    );
    /**
     * Uses the same eight-segment filter layout as GetCompanies; it shares its name with the
     * Token-only admin GetAds further down, and Java picks the overload by argument list.
     */
    @GET("/api/fa/novin/GetAds/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{SearchText}")
    Call<List<Object>> GetAds(
            @Path("maincategoryID") int maincategoryID,
            @Path("CategoryID") int CategoryID,
            @Path("subCategoryID") int subCategoryID,
            @Path("ProvinceID") int ProvinceID,
            @Path("CityID") int CityID,
            @Path("IndustrialID") int IndustrialID,
            @Path("PageID") int PageID,
            @Path("SearchText") String SearchText
    );

    @GET("/api/fa/novin/GetProducts/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{searchText}")
    Call<List<Object>> GetProductsList(
            @Path("maincategoryID") int maincategoryID,
            @Path("CategoryID") int CategoryID,
            @Path("subCategoryID") int subCategoryID,
            @Path("ProvinceID") int ProvinceID,
            @Path("CityID") int CityID,
            @Path("IndustrialID") int IndustrialID,
            @Path("PageID") int PageID,
            @Path("searchText") String searchText
    );


    /**
     * Each map entry becomes one form part named by its key; the map is the whole request, with no
     * headers.
     */
    @Multipart
    @POST("/api/fa/user/SendSmsLogin")
    Call<String> SendMobileNumber(
           @PartMap Map<String, RequestBody> map
    );

    @Multipart
    @POST("/api/fa/user/SendSmsLoginCaptcha")
    Call<String> SendMobileNumber_captcha(
            @PartMap Map<String, RequestBody> map
    );

    /**
     * The int fills the id segment of the URL, while the other fields travel as multipart parts.
     */
    @Multipart
    @POST("/api/fa/user/Login2/{id}")
    Call<String> Login(
            @PartMap Map<String, RequestBody> parts,
            @Path("id") int Type
    );

    @GET("/api/fa/user/GetPublicKey")
    Call<String> GetPublicKey(

    );

    @GET("/api/fa/user/Challenge")
    Call<String> Challenge(
            @Header("Token") String Token
    );

    /**
     * Unlike the other endpoints, this path has no leading slash, so Retrofit resolves it against
     * the base URL's path rather than the host root; it also sends no Token or Challenge header.
     */
    @Multipart
    @POST("api/admin/fa/upload")
    Call<String> uploadImage(@Part MultipartBody.Part file);


    @Multipart
    @POST("/api/fa/user/RsaDecryption")
    Call<String> RsaDecryption(
            @PartMap Map<String, RequestBody> parts
    );

    @GET("/api/fa/novin/GetWebsite_Details/{id}")
    Call<WebsiteDetail> AboutUs(@Path("id") int id);

    @GET("/api/fa/novin/GetWebsite_Contacts/{id}")
    Call<ArrayList<WebsiteContact>> ContactUs(@Path("id") int id);

    /**
     * The response body must convert to an Integer, so a non-numeric body fails the call rather
     * than yielding a value.
     */
    @GET("/api/fa/novin/getversioncode")
    Call<Integer> GetVersionCode();


    //----------------------------------------------------------------------
//                                AdminUsers
// ----------------------------------------------------------------------
    @Multipart
    @POST("/api/admin/fa/Company")
    Call<String> InsertCompany(@Header("Token") String Token,
                               @Header("Challenge") String Challenge,
                               @PartMap Map<String, RequestBody> parts,
                               @Part MultipartBody.Part file
    );

    /**
     * PUTs to the same path that InsertCompany POSTs to, with no id segment in the URL, and
     * returns an Integer rather than the company model.
     */
    @Multipart
    @PUT("/api/admin/fa/Company")
    Call<Integer> UpdateCompany(@Header("Token") String Token,
                                @Header("Challenge") String Challenge,
                                @PartMap Map<String, RequestBody> parts,
                                @Part MultipartBody.Part file);

    @GET("/api/admin/fa/Company")
    Call<CompanyDetails> GetCompanyDetails(@Header("Token") String token);


    //----------------------------------------------------------------------
//                                ads
// ----------------------------------------------------------------------
    @GET("/api/admin/fa/Ads")
    Call<ArrayList<AdDetails>> GetAds(@Header("Token") String token);

    /**
     * Returns the stored ad converted into AdDetails, not a status code.
     */
    @Multipart
    @POST("/api/admin/fa/Ads")
    Call<AdDetails> InsertAd(@Header("Token") String Token,
                             @Header("Challenge") String Challenge,
                             @PartMap Map<String, RequestBody> map,
                             @Part MultipartBody.Part file
    );


    /**
     * The id goes into the URL while the edited fields travel as parts next to the file part.
     */
    @Multipart
    @PUT("/api/admin/fa/Ads/{id}")
    Call<AdDetails> UpdateAd(@Header("Token") String Token,
                             @Header("Challenge") String Challenge,
                             @PartMap Map<String, RequestBody> map,
                             @Part MultipartBody.Part file,
                             @Path("id") int id);

    /**
     * A DELETE carries no body, so the path id and the two headers make up the whole request; the
     * result is an Integer.
     */
    @DELETE("/api/admin/fa/Ads/{id}")
    Call<Integer> DeleteAd(@Header("Token") String token, @Header("Challenge") String challenge, @Path("id") int id);

    //----------------------------------------------------------------------
//                               Error
// ----------------------------------------------------------------------
    @POST("/api/fa/app/SaveError/1")
    Call<ResponseBody> SaveError(@Body Error_m error);

    /**
     * DeviceInfo is serialized by the configured converter as the request body, not sent as
     * multipart parts.
     */
    @PUT("/api/fa/app/UpdateApp/1")
    Call<ResponseBody> Update(@Body DeviceInfo error);

    /**
     * The version is a String path segment here, URL-encoded like the search text.
     */
    @GET("/api/fa/app/CheckApp/{id}")
    Call<Integer> CheckApp(@Header("Token") String token, @Header("Challenge") String challenge, @Path("id") String lastVersion);

    /**
     * The two String segments are version then mobile number, in that order; unlike CheckApp it
     * sends no headers and returns a typed AppConfig.
     */
    @GET("/api/fa/app/CheckApp2/{id}/{id2}")
    Call<AppConfig> CheckApp2(@Path("id") String lastVersion, @Path("id2") String MobNo);

    @Multipart
    @POST("/api/fa/user/ContactForm")
    Call<String> ContactForm(@PartMap Map<String, RequestBody> map);

    //----------------------------------------------------------------------
//                               Token
// ----------------------------------------------------------------------
    @GET("/api/fa/user/getCompanyID")
    Call<Integer> getCompanyID(@Header("Token") String Token);

    /**
     * This overload hits getCompanyList with no id, and the next one appends an int id segment;
     * both return an ArrayList of AccountList.
     */
    @GET("/api/fa/user/getCompanyList")
    Call<ArrayList<AccountList>> GetCompanyToken(@Header("Token") String Token);

    @GET("/api/fa/user/getCompanyList/{id}")
    Call<ArrayList<AccountList>> GetCompanyToken(@Header("Token") String Token, @Path("id") int id);

    @GET("/api/fa/user/getCategoryID")
    Call<Integer> getCategoryID(@Header("Token") String Token);

    //----------------------------------------------------------------------
//                             Products
// ----------------------------------------------------------------------
    @GET("/api/admin/fa/products/{productid}")
    Call<ProductsList> GetProductByID(@Path("productid")int productid,@Header("Token") String Token);

    /**
     * Takes only the Token header, with no paging or filter segments in the URL.
     */
    @GET("/api/admin/fa/Products")
    Call<ArrayList<ProductsList>> GetProducts(@Header("Token") String Token);

    @Multipart
    @POST("/api/admin/fa/Products")
    Call<ProductsList> InsertProduct(@Header("Token") String Token,
                             @Header("Challenge") String Challenge,
                             @PartMap Map<String, RequestBody> map,
                             @Part MultipartBody.Part file
    );
    /**
     * Same shape as UpdateAd: the path id identifies the product, and the map and file part carry
     * the new values.
     */
    @Multipart
    @PUT("/api/admin/fa/Products/{id}")
    Call<ProductsList> UpdateProduct(@Header("Token") String Token,
                                 @Header("Challenge") String Challenge,
                                 @PartMap Map<String, RequestBody> map,
                                 @Part MultipartBody.Part file,
                                 @Path("id") int id);
    @DELETE("/api/admin/fa/Products/{id}")
    Call<Integer> DeleteProduct(@Header("Token") String token, @Header("Challenge") String challenge, @Path("id") int id);

    /**
     * Takes seven segments: the first six are the same filters as the listing methods, and the
     * last is a count instead of a page number.
     */
    @GET("/api/fa/app/getnotification2/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{Count}")
    Call<List<Object>> GetNotification(
            @Path("maincategoryID") int maincategoryID,
            @Path("CategoryID") int CategoryID,
            @Path("subCategoryID") int subCategoryID,
            @Path("ProvinceID") int ProvinceID,
            @Path("CityID") int CityID,
            @Path("IndustrialID") int IndustrialID,
            @Path("Count") int count
            );
    /**
     * The search methods share the eight-segment filter layout of the listing methods but target
     * separate Search paths.
     */
    @GET("/api/fa/novin/SearchProduct/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{SearchText}")
    Call<List<Object>> SearchProduct(
            @Path("maincategoryID") int maincategoryID,
            @Path("CategoryID") int CategoryID,
            @Path("subCategoryID") int subCategoryID,
            @Path("ProvinceID") int ProvinceID,
            @Path("CityID") int CityID,
            @Path("IndustrialID") int IndustrialID,
            @Path("PageID") int PageID,
            @Path("SearchText") String SearchText
    );
    @GET("/api/fa/novin/SearchAd/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{SearchText}")
    Call<List<Object>> SearchAd(
            @Path("maincategoryID") int maincategoryID,
            @Path("CategoryID") int CategoryID,
            @Path("subCategoryID") int subCategoryID,
            @Path("ProvinceID") int ProvinceID,
            @Path("CityID") int CityID,
            @Path("IndustrialID") int IndustrialID,
            @Path("PageID") int PageID,
            @Path("SearchText") String SearchText
    );
    @GET("/api/fa/novin/SearchCompany/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{SearchText}")
    Call<List<Object>> SearchCompany(
            @Path("maincategoryID") int maincategoryID,
            @Path("CategoryID") int CategoryID,
            @Path("subCategoryID") int subCategoryID,
            @Path("ProvinceID") int ProvinceID,
            @Path("CityID") int CityID,
            @Path("IndustrialID") int IndustrialID,
            @Path("PageID") int PageID,
            @Path("SearchText") String SearchText
    );

    @GET("/api/admin/fa/Manager")
    Call<ArrayList<ManagersList>> GetManagers(@Header("Token") String token);

    @Multipart
    @POST("/api/admin/fa/Manager")
    Call<ManagersList> InsertManager(@Header("Token") String Token,
                             @Header("Challenge") String Challenge,
                             @PartMap Map<String, RequestBody> map,
                             @Part MultipartBody.Part file
    );

    /**
     * PUT to Manager/{id} with the fields as parts; the response is converted into the updated
     * ManagersList.
     */
    @Multipart
    @PUT("/api/admin/fa/Manager/{id}")
    Call<ManagersList> UpdateManager(@Header("Token") String Token,
                                 @Header("Challenge") String Challenge,
                                 @PartMap Map<String, RequestBody> map,
                                 @Part MultipartBody.Part file,
                                 @Path("id") int id);

    @DELETE("/api/admin/fa/Manager/{id}")
    Call<Integer> DeleteManager(@Header("Token") String token, @Header("Challenge") String challenge, @Path("id") int id);

    //----------------------------------------------------------------------
    //                                 Payment
    // ----------------------------------------------------------------------
    @Multipart
    @POST("/api/fa/Payment/Invoices/{id}")
    Call<String> InsertInvoices(
            @Header("Token") String Token,
            @Header("Challenge") String Challenge,
            @Path("id") int nid,
            @PartMap Map<String, RequestBody> map
    );

    /**
     * The username fills a String path segment and is URL-encoded; the reply converts into
     * NtService.
     */
    @GET("/api/fa/Payment/getservice/{id}")
    Call<NtService> GetService(@Header("Token") String token, @Path("id") String username);

    //----------------------------------------------------------------------
    //                                 Build APK
    // ----------------------------------------------------------------------
    @Multipart
    @POST("/api/{language}/app/CreateApp")
    Call<String> buildapk(@PartMap Map<String, RequestBody> map, @Part MultipartBody.Part file, @Path("language") String language, @Header("Token") String token, @Header("Challenge") String challenge);


    @Multipart
    @POST("/api/admin/fa/Image")
    Call<GalleryItem> InsertImage(@Header("Token") String Token,
                                  @Header("Challenge") String Challenge,
                                  @PartMap Map<String, RequestBody> map,
                                  @Part MultipartBody.Part file
    );

    @Multipart
    @PUT("/api/admin/fa/Image/{id}")
    Call<GalleryItem> UpdateImage(@Header("Token") String Token,
                                 @Header("Challenge") String Challenge,
                                 @PartMap Map<String, RequestBody> map,
                                 @Part MultipartBody.Part file,
                                 @Path("id") int id);

    /**
     * The int fills the same id slot that UpdateImage and DeleteImage use, but a GET here returns
     * a list of GalleryItem.
     */
    @GET("/api/admin/fa/Image/{id}")
    Call<ArrayList<GalleryItem>> GetImages(@Header("Token") String token,@Path("id") int ActionCode);

    @DELETE("/api/admin/fa/Image/{id}")
    Call<Integer> DeleteImage(@Header("Token") String token, @Header("Challenge") String challenge, @Path("id") int id);

}
