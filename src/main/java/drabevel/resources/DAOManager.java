package drabevel.resources;

import java.util.HashMap;

import drabevel.exceptions.NoQueryFoundException;
import drabevel.exceptions.UnsupportedDTOException;

public class DAOManager {

    private static final HashMap<Class, DAO> daos = new HashMap<>();

    /**
     * Retrieves the DAO Object from the classes. if DAO is not found, creates new one. 
     * @param <T>
     * @param c  Class object of DTO. 
     * @return Requested DAO class.
     * @throws UnsupportedDTOException
     * @throws NoQueryFoundException 
     */
    public static synchronized <T> DAO<T> getDAO(Class<T> c) throws UnsupportedDTOException, NoQueryFoundException {
        DAO<T> dao;

        if (daos.containsKey(c)) {
            dao = daos.get(c);
        } else {
            dao = new DAO<>(c);
            daos.put(c, dao);
        }

        return dao;

    }
}
