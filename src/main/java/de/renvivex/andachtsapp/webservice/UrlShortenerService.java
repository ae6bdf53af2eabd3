/*
 * Declares a Retrofit call that posts a ShortURL to the shortening endpoint and hands the returned
 * ShortURL to a callback.
 */
package de.renvivex.andachtsapp.webservice;

import de.renvivex.andachtsapp.data.ShortURL;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * 	Service for retrieving short URLs from Google API
 */
public interface UrlShortenerService{
	
	 public static final String ENDPOINT = "https://www.googleapis.com";
	 public static final String PATH = "/urlshortener/v1/url?key=YOUR_API_KEY";
	 
	 /**
	  * A void return with a Callback makes Retrofit run this asynchronously; the same type serves
	  * as request body and response.
	  */
	 @POST(PATH)
	 void shortenUrl(@Body ShortURL url, Callback<ShortURL> cb);
	 
}
