package de.renvivex.andachtsapp.webservice;

import de.renvivex.andachtsapp.data.CategoriesResult;
import de.renvivex.andachtsapp.data.ConfessionsResult;
import de.renvivex.andachtsapp.data.DiocesesResult;
import de.renvivex.andachtsapp.data.ItemsResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * 	Parameters used for the webservice
 * 
 * 	Parameters:
 *  - eID				-> eID of the call (e.g. igsapi_items)
 * 	- version			-> version of the webservice call
 * 	- page				-> page to return
 *  - itemsPerPage		-> how many items on each page?
 *  - entityID			-> ID of the diocese
 *  - confessionID		-> ID of the confession
 * 	- catID				-> ID of the category
 * 
 */


public interface WebService  {
	
	public static final String PATH_ITEMS_ALL = "/index.php?eID=igsapi_items&version=1.4" + WebService.QUERY_PAGES;
	public static final String PATH_CATEGORIES = "/index.php?eID=igsapi_categories&version=1.4";
	/**
	 * Dioceses come from the entities call, and their IDs are what the item queries take as
	 * entityID.
	 */
	public static final String PATH_DIOCESES = "/index.php?eID=igsapi_entities&version=1.4";
	public static final String PATH_CONFESSIONS = "/index.php?eID=igsapi_confessions&version=1.4";
	
	String QUERY_PAGES = "&page=1&itemsPerPage=500";
	
	// GET all Andachten
	@GET(PATH_ITEMS_ALL)
	void getItemsAll(Callback<ItemsResult> items);
	
	// GET all Andachten for Category by ID
	@GET(PATH_ITEMS_ALL)
	void getItemsCategory(@Query("entityID") int entityID, @Query("confessionID") int confessionID, @Query("catID") int catID, Callback<ItemsResult> items);
	
	// GET all Dioceses
	@GET(PATH_DIOCESES)
	void getDioceses(Callback<DiocesesResult> dioceses);
	
	// GET all confessions
	@GET(PATH_CONFESSIONS)
	void getConfessions(Callback<ConfessionsResult> confessions);
	
	// GET all categories
	@GET(PATH_CATEGORIES)
	void getCategories(Callback<CategoriesResult> categories);

	// GET all Andachten with Parameters
	@GET(PATH_ITEMS_ALL)
	void getItems(@Query("entityID") int entityID, @Query("confessionID") int confessionID, Callback<ItemsResult> items);
	
	// GET all Andachten with Parameters synchronized
	@GET(PATH_ITEMS_ALL)
	ItemsResult getItemsSynchronized(@Query("entityID") int entityID, @Query("confessionID") int confessionID);
}
