package au.jallemex.app.api.respone;

import au.jallemex.app.db.table.UpdateBookingQuestions;

import java.util.ArrayList;

/**
 * Response of get-service-details: a service's videos (their ids), its packages and the questions
 * a customer answers when booking it.
 */
public class ServicesDetailsResponse {

    private ArrayList<String> videos;
    private ArrayList<ServicePackage> service_packages;
    private ArrayList<UpdateBookingQuestions> questions;

    public ArrayList<String> getVideos() {
        return videos;
    }

    public ArrayList<ServicePackage> getService_packages() {
        return service_packages;
    }

    public ArrayList<UpdateBookingQuestions> getQuestions() {
        return questions;
    }
}
