/*
 * Decides whether a profile must do a daily Aspen Grove or Service Link check-in, supplies the
 * Aspen Grove questions, and stores form submissions with their workers and answers. Questions
 * come from a JSON form held in the class and parsed by Gson into Form and Control objects.
 * saveAnswer only changes a submission's answer list in memory; addOrUpdateFormSubmission writes
 * the submission, then its workers and answers, to their repositories. Both check-in tests share
 * isToday, and the Aspen Grove test also reads connectivity and a haversine distance between two
 * locations.
 */
package com.selrolix.mobile.busi;

import android.content.Context;
import android.location.Location;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrolix.mobile.data.AspenGroveAnswer;
import com.selrolix.mobile.data.AspenGroveFormSubmission;
import com.selrolix.mobile.data.forms.Control;
import com.selrolix.mobile.data.forms.Form;
import com.selrolix.mobile.repository.AspenGroveAnswerRepository;
import com.selrolix.mobile.repository.AspenGroveRepository;
import com.selrolix.mobile.repository.ProfileRepository;
import com.selrolix.mobile.repository.WorkerRepository;
import com.selrolix.mobile.utils.ISODateAdapter;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.annotations.Bean;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AspenGroveBusi {
	
	private final ProfileRepository mProfileRepository;
	private final AspenGroveRepository mAspenGroveRepository;
	private final AspenGroveAnswerRepository mAspenGroveAnswerRepository;
	private final WorkerRepository mWorkerRepository;
	
	/**
	 * The constructor sets this from the connectivity manager's shared instance, and
	 * AspenGroveBusi_.init_ sets it again from the same source. isAspenGroveCheckInRequired reads
	 * it.
	 */
	@Bean
	PrmConnectivityManager mConnectivityManager;
	
	/**
	 * Each repository is built from the passed context, while the connectivity manager is the
	 * shared, lazily created instance.
	 */
	public AspenGroveBusi(Context context){
		this.mProfileRepository = new ProfileRepository(context);
		this.mAspenGroveRepository = new AspenGroveRepository(context);
		this.mAspenGroveAnswerRepository = new AspenGroveAnswerRepository(context);
		this.mWorkerRepository = new WorkerRepository(context);
		this.mConnectivityManager = PrmConnectivityManager_.getInstance_(context);
	}
	
	/**
	 * Writes the submission first, then the workers and answers it holds. Callers must pass a
	 * submission whose lists already hold every change, such as answers gathered through
	 * saveAnswer.
	 */
	public void addOrUpdateFormSubmission(AspenGroveFormSubmission aspenGroveFormSubmission){
		mAspenGroveRepository.put(aspenGroveFormSubmission);
		
		// Sits between storing the submission and storing its lists. Moving it after the two list
		// writes would store the lists before this call runs on them.
		aspenGroveFormSubmission.updateSubmissionIdOnLists();
		
		mWorkerRepository.put(aspenGroveFormSubmission.getWorkers());		
		mAspenGroveAnswerRepository.put(aspenGroveFormSubmission.getAspenGroveAnswers());		
	}
	
	/**
	 * Retrieves the list of Aspen Grove questions from local data.
	 */
	public List<Control> getQuestions() {
		
		// UPPER_CAMEL_CASE makes Gson match a Java field such as controls to the capitalised JSON
		// key Controls used throughout the embedded form. Dates go through ISODateAdapter, and a
		// new Gson is built on each call.
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
				.registerTypeAdapter(Date.class, new ISODateAdapter()).create();
			
		Form form = gson.fromJson(getAspenGroveQuestionsInJson(), Form.class);

		return form.getControls();		
	}
	
	/**
	 * Records answer as the value for controlId, and nothing is written to storage here. A second
	 * call with the same controlId overwrites the earlier value instead of adding another entry,
	 * as long as getAnswer finds the earlier one.
	 */
	public void saveAnswer(AspenGroveFormSubmission aspenGroveFormSubmission, String controlId,
			String answer) {
		List<AspenGroveAnswer> aspenGroveAnswers = aspenGroveFormSubmission.getAspenGroveAnswers();
		
		//Check if the answer has already been created
		AspenGroveAnswer aspenGroveAnswer = AspenGroveFormSubmission.getAnswer(aspenGroveFormSubmission, controlId);
		
		// A new answer gets the control id and is appended to the list from getAspenGroveAnswers
		// before the value is set below.
		if (aspenGroveAnswer == null) {
			aspenGroveAnswer = new AspenGroveAnswer();
			aspenGroveAnswer.setControlId(controlId);
			aspenGroveAnswers.add(aspenGroveAnswer);
		}
		
		aspenGroveAnswer.setValue(answer);
	}
	
	/**
	 * Holds eleven radio controls with ids "1" to "11", and none is required. Each offers Yes and
	 * No; question 7 adds Unknown, question 11 adds nothing, and the rest add N/A.
	 */
	private String getAspenGroveQuestionsInJson(){
		return "{ \n    \"_id\" : 1, \n    \"LastModifiedDate\" : null, \n    \"Unaggregated\" : true, \n    \"InstanceId\" : \"dcotest\", \n    \"Name\" : \"AspenGrove\", \n    \"Creator\" : \"form.author@mail.example\", \n    \"Published\" : false, \n    \"Deleted\" : false, \n    \"Controls\" : [\n        {\n            \"Id\" : \"1\", \n            \"Order\" : 1, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"1. Has a violation or notice been posted?\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }, \n                { \"Value\" : \"N/A\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }, \n        {\n            \"Id\" : \"2\", \n            \"Order\" : 2, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"2. Is exterior debris found?\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }, \n                { \"Value\" : \"N/A\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }, \n        {\n            \"Id\" : \"3\", \n            \"Order\" : 3, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"3. Is the lawn being maintained?\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }, \n                { \"Value\" : \"N/A\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }, \n        {\n            \"Id\" : \"4\", \n            \"Order\" : 4, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"4. Observed Escalated Events or Issues?\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }, \n                { \"Value\" : \"N/A\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }, \n        {\n            \"Id\" : \"5\", \n            \"Order\" : 5, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"5. Any unsecured openings to the property?\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }, \n                { \"Value\" : \"N/A\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }, \n        {\n            \"Id\" : \"6\", \n            \"Order\" : 6, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"6. Is there roof damage that needs repaired?\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }, \n                { \"Value\" : \"N/A\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }, \n        {\n            \"Id\" : \"7\", \n            \"Order\" : 7, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"7. Is the property vacant?\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }, \n                { \"Value\" : \"Unknown\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }, \n        {\n            \"Id\" : \"8\", \n            \"Order\" : 8, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"8. Does the property have signs of vandalism or obvious crime scene?\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }, \n                { \"Value\" : \"N/A\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }, \n        {\n            \"Id\" : \"9\", \n            \"Order\" : 9, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"9. Is there any obvious health and safety issue at the property?\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }, \n                { \"Value\" : \"N/A\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }, \n        {\n            \"Id\" : \"10\", \n            \"Order\" : 10, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"10. Does the following damage exist at the property that meets the Big Six definition: Fire, Flood, Tornado, Hurricane, Boiler (Multi-Unit), Earthquake?\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }, \n                { \"Value\" : \"N/A\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }, \n        {\n            \"Id\" : \"11\", \n            \"Order\" : 11, \n            \"Component\" : \"Radio\", \n            \"Editable\" : true, \n            \"Label\" : \"11. I and each of my employees or co-workers signed into this work order have read and accepted the following code of conduct.\", \n            \"Description\" : \"\", \n            \"Placeholder\" : \"placeholder\", \n            \"Options\" : [\n                { \"Value\" : \"Yes\" }, \n                { \"Value\" : \"No\" }\n            ], \n            \"Required\" : false, \n            \"Validation\" : \"/.*/\"\n        }\n    ]\n}";
	}
	
	/**
	 * Returns false unless the profile needs Aspen Grove check-ins and the last check-in was not
	 * today. When both hold, it returns true with no network, true with no accident location, and
	 * true when the current location is within 1.7 miles of the accident. With a network, an
	 * accident location and a null current location, it returns false.
	 */
	public boolean isAspenGroveCheckInRequired(int profileId, Location accidentLocation, Location currentLocation, Date lastCheckInTime) {
				
		boolean isRequired = false;
		
		if(mProfileRepository.isAspenGroveCheckInRequired(profileId)){
			// A null lastCheckInTime counts as not today, so a profile that has never checked in
			// goes on to the network and location tests.
			if (!isToday(lastCheckInTime)) {
				// With no network the location test is skipped and check-in is forced.
				if(!mConnectivityManager.shouldPerformNetworkOperation()){
					//If there is no Internet connection, then must be forced to have an AspenCheckIn
					isRequired = true;
				}else{
					if(accidentLocation == null){
						//If there is no accident location (null), then must be forced to do a Check-in
						isRequired = true;
					}else if(currentLocation != null){
						// Longitude comes first in each point, matching calculateDistance's
						// parameter order.
						double approximateDistanceInMiles = calculateDistance(accidentLocation.getLongitude(), accidentLocation.getLatitude(), 
								currentLocation.getLongitude(), currentLocation.getLatitude());
						// Two points 0.01 degrees of latitude apart on one meridian are about 0.01
						// × 0.0174533 × 6367000 ≈ 1111 m ≈ 0.69 miles apart, so check-in is
						// required. At 0.03 degrees the distance is about 2.07 miles, so it is
						// not.
						if(approximateDistanceInMiles < 1.7){
							isRequired = true;
						}						
					}
				}	
			}
		}
		
		return isRequired;
	}
	
	/**
	 * Computes the haversine great-circle distance in miles on a sphere of radius 6367000 m.
	 * Arguments are in degrees, ordered longitude then latitude for each point.
	 */
	private double calculateDistance(double longitude1, double latitude1, double longitude2, double latitude2){
	    double r = 6367000; //Radius of the earth
	    double dpr = 0.017453292519943295; //PI divided by 180
	    //get the difference
	    double dlong = (longitude2 - longitude1) * dpr;
	    double dlat = (latitude2 - latitude1) * dpr;
	    //calculate the haversine function
	    double a = Math.pow(Math.sin(dlat/2.0), 2) + Math.cos(latitude1*dpr) * Math.cos(latitude2*dpr) * Math.pow(Math.sin(dlong/2.0), 2);
	    // c is the central angle in radians. Multiplying by r gives metres, and 0.00062137 turns
	    // metres into miles.
	    double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
	    //distance in meters
	    double distance = c * r;
	    //Distance in miles
	    return distance * 0.00062137;
	}
	
	/**
	 * Returns true only for a non-null date on the same calendar day as now, in the default time
	 * zone. It compares era, year and day of year, so 23:59 yesterday gives false.
	 */
	private boolean isToday(Date day) {
		boolean isToday = false;
		
		if(day != null){
	        Calendar cal1 = Calendar.getInstance();
	        cal1.setTime(day);
	        Calendar cal2 = Calendar.getInstance();
	        Date today = Calendar.getInstance().getTime();
	        cal2.setTime(today);
	        
	        isToday = cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && 
	                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && 
	                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
		}
		
		return isToday;
	}
	
	
	/*
	 * Service Link 
	 */
	
	public boolean isServiceLinkCheckInRequired(int profileId, Date lastCheckInTime) {
		boolean isCheckinRequired = false;
		
		// Only the profile setting and the day of the last check-in decide this. A null
		// lastCheckInTime counts as not today, so a profile that requires Service Link check-ins
		// and has never checked in gets true.
		if(mProfileRepository.isServiceLinkCheckInRequired(profileId)){
			if (!isToday(lastCheckInTime)) {
				isCheckinRequired = true;
			}
		}
		
		return isCheckinRequired;
	}
}
