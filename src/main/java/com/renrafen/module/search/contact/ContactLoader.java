/*
 * Reads every row of the contacts Data table into a list of Contact objects, and decodes one
 * contact's photo on demand. loadContacts sorts the rows by contact_id and walks them in order. It
 * folds each run of rows that share an id into one Contact, filling name, phone, email, event, IM,
 * note, nickname, organization, website and postal fields according to each row's MIME type. A
 * Contact is appended as soon as its first row appears and is removed again if its run ends
 * without a phone row, so callers only see contacts with at least one number. loadPhoto takes a
 * Contact produced here and reads its photo through the contact id.
 */
package com.renrafen.module.search.contact;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;

import arch.talent.permissions.PermissionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields of its own; the nested Contact is a plain mutable record whose public fields
 * loadContacts fills directly.
 */
public class ContactLoader {

    /**
     * Builds one Contact per contact_id that has at least one phone row, in ascending contact_id
     * order. It returns an empty list, never null, when the permission is missing, the query fails
     * or the query yields no rows.
     */
    public static List<Contact> loadContacts(Context ctx) {
        List<Contact> contacts = new ArrayList<>();

        // Checked first so that no query is attempted without READ_CONTACTS.
        if (!PermissionManager.isGranted(ctx, Manifest.permission.READ_CONTACTS)) {
            return contacts;
        }
        Cursor contactsCursor = null;
        try {
            // A null projection returns every column of the Data table, which the per-MIME-type
            // branches below rely on. Ordering by contact_id keeps all rows of one contact
            // adjacent. The grouping loop only compares each row with the previous one, so without
            // this order one contact would be split into several Contact entries.
            contactsCursor = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, "contact_id");
            if (contactsCursor == null) {
                return contacts;
            }
        } catch (Throwable ex) {
            // Any failure of the query itself, such as a SecurityException, yields the empty list
            // instead of propagating.
            return contacts;
        }

        // Everything past this point runs inside try/finally, so the cursor is closed on every
        // exit, including the early return for an empty cursor.
        try {
        if (!contactsCursor.moveToFirst()) {
            return contacts;
        }

        // The Contact currently being filled; it stays the same object while consecutive rows
        // carry the same contact_id.
        Contact contact = null;
        do {
            int columnIndex = contactsCursor.getColumnIndex("contact_id");
            // Rows without a usable contact_id are skipped. In a do-while, continue jumps to the
            // loop condition, so the cursor still advances to the next row.
            if (columnIndex < 0 || contactsCursor.isNull(columnIndex)) {
                continue;
            }
            int contactId;
            try {
                // A contact_id that cannot be read as an int is logged, and the row is skipped the
                // same way.
                contactId = contactsCursor.getInt(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            // The first row, or a row with a new contact_id, closes the previous group and opens a
            // new one.
            if (contact == null || contact.contactId != contactId) {
                if(contact != null) {
                    // The previous contact is dropped when its rows ended without any phone row.
                    // This check runs when the next contact_id begins, and once more after the last row.
                    if(contact.phoneNumbers.size() == 0) {
                        contacts.remove(contact);
                    }
                }
                // The new Contact is appended right away, before any of its phone rows are seen;
                // the removal above and after the loop undoes this for contacts that end up
                // without numbers.
                contact = new Contact();
                contact.contactId = contactId;
                contacts.add(contact);
            }

            // Photo URIs and lookup key are read from every row and overwritten each time, so the
            // values from the contact's last row are kept.
            contact.photoUri = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO_URI));
            contact.photoThumbUri = contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.Photo.PHOTO_THUMBNAIL_URI));
            contact.lookupKey = contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.LOOKUP_KEY));

            // Each Data row carries one kind of detail, identified by its MIME type. The
            // independent if-blocks below act as a switch, and at most one of them matches a given
            // row.
            String mimeType = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Name parts are single values, so a second structured-name row for the same
                // contact overwrites the first.
                contact.displayName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                contact.namePrefix = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                contact.familyName = contactsCursor.getString(contactsCursor.getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));
                contact.middleName = contactsCursor.getString(contactsCursor.getColumnIndex(CommonDataKinds.StructuredName.MIDDLE_NAME));
                contact.givenName = contactsCursor.getString(contactsCursor.getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
                contact.nameSuffix = contactsCursor.getString(contactsCursor.getColumnIndex(CommonDataKinds.StructuredName.SUFFIX));
                contact.phoneticFamilyName = contactsCursor.getString(contactsCursor.getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
                contact.phoneticMiddleName = contactsCursor.getString(contactsCursor.getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME));
                contact.phoneticGivenName = contactsCursor.getString(contactsCursor.getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
            }

            if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Each recognised phone type also goes into its own typed list. Types not listed
                // here, such as other or custom, reach only the combined list below.
                int phoneType = contactsCursor.getInt(contactsCursor.getColumnIndex(Phone.TYPE));

                if (phoneType == Phone.TYPE_MOBILE) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.mobileNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_HOME) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.homeNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_WORK) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.workNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_FAX_WORK) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.workFaxNumbers.add(phoneNumber);
                }  else if (phoneType == Phone.TYPE_FAX_HOME) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.homeFaxNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_PAGER) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.pagerNumbers.add(phoneNumber);
                }  else if (phoneType == Phone.TYPE_CALLBACK) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.callbackNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_COMPANY_MAIN) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.companyMainNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_CAR) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.carNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_ISDN) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.isdnNumbers.add(phoneNumber);
                }  else if (phoneType == Phone.TYPE_MAIN) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.mainNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_RADIO) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.radioNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_TELEX) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.telexNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_TTY_TDD) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.ttyNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_WORK_MOBILE) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.workMobileNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_WORK_PAGER) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.workPagerNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_ASSISTANT) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.assistantNumbers.add(phoneNumber);
                } else if (phoneType == Phone.TYPE_MMS) {
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
                    contact.mmsNumbers.add(phoneNumber);
                }
                // Every phone row lands here whatever its type. This combined list decides whether
                // the contact survives, and it is the list the search provider scans. Example: a
                // contact with one mobile row and one other-type row ends with one entry in
                // mobileNumbers and two in phoneNumbers.
                contact.phoneNumbers.add(contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER)));
            }

            if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Each of the three typed lists has its own if-chain, so a custom-type address is
                // added to home, work and mobile alike, while a home, work or mobile address goes
                // only to its matching list. Any other type reaches only emailAddresses.
                int emailType = contactsCursor.getInt(contactsCursor.getColumnIndex(Email.TYPE));
                if (emailType == CommonDataKinds.BaseTypes.TYPE_CUSTOM) {
                    String email = contactsCursor.getString(contactsCursor.getColumnIndex(Email.DATA));
                    contact.homeEmails.add(email);
                } else if (emailType == Email.TYPE_HOME) {
                    String email = contactsCursor.getString(contactsCursor.getColumnIndex(Email.DATA));
                    contact.homeEmails.add(email);
                }

                if (emailType == CommonDataKinds.BaseTypes.TYPE_CUSTOM) {
                    String email = contactsCursor.getString(contactsCursor.getColumnIndex(Email.DATA));
                    contact.workEmails.add(email);
                } else if (emailType == Email.TYPE_WORK) {
                    String email = contactsCursor.getString(contactsCursor.getColumnIndex(Email.DATA));
                    contact.workEmails.add(email);
                }

                if (emailType == CommonDataKinds.BaseTypes.TYPE_CUSTOM) {
                    String email = contactsCursor.getString(contactsCursor.getColumnIndex(Email.DATA));
                    contact.mobileEmails.add(email);
                } else if (emailType == Email.TYPE_MOBILE) {
                    String email = contactsCursor.getString(contactsCursor.getColumnIndex(Email.DATA));
                    contact.mobileEmails.add(email);
                }
                // Every email row is also collected here, regardless of type.
                contact.emailAddresses.add(contactsCursor.getString(contactsCursor.getColumnIndex(Email.DATA)));
            }


            if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)) {

                // Birthday and anniversary keep the raw START_DATE string. A later event row of
                // the same type replaces an earlier one, and other event types are ignored.
                int type = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));

                if(type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                    contact.birthday = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                }

                if(type == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {
                    contact.anniversary = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                }

            }

            if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // AIM and MSN handles share messengerAddresses, QQ handles go to qqAddresses, and
                // every other protocol is dropped.
                int imType  = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
                if (imType == ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM) {
                    String messenger = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                    contact.messengerAddresses.add(messenger);
                } else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN == imType) {
                    String messenger = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                    contact.messengerAddresses.add(messenger);
                }

                if (ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ == imType) {
                    String qq = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                    contact.qqAddresses.add(qq);
                }
            }


            if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Note and nickname are single values, so the last matching row wins.
                contact.note = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
            }


            if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                contact.nickname = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
            }

            if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Organization details are taken only from rows of custom type; rows of any other
                // type leave company, department and jobTitle unset.
                int orgType = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
                if (orgType == CommonDataKinds.BaseTypes.TYPE_CUSTOM) {
                    contact.company = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    contact.department = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
                    contact.jobTitle = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                }
            }

            if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Custom and home websites both fill websiteUrl, while homepage and work types
                // fill their own fields, and other types are ignored. Each field keeps the last
                // matching row.
                int websiteType = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));

                if (websiteType == CommonDataKinds.BaseTypes.TYPE_CUSTOM) {
                    contact.websiteUrl = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                } else if (ContactsContract.CommonDataKinds.Website.TYPE_HOME == websiteType) {
                    contact.websiteUrl = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                }

                if (ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE == websiteType) {
                    contact.homepageUrl = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                }

                if (ContactsContract.CommonDataKinds.Website.TYPE_WORK == websiteType) {
                    contact.workWebsiteUrl = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                }
            }


            if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Work, home and other postal rows each fill their own seven-field group; other
                // types, such as custom, are ignored. A second address of the same type replaces
                // all seven fields at once, setting null for any column the later row leaves
                // empty.
                int addressType = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK) {
                    contact.workStreet = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    contact.workCity = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    contact.workPoBox = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                    contact.workNeighborhood = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
                    contact.workRegion = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    contact.workPostcode = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    contact.workCountry = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                }

                if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME) {
                    contact.homeStreet = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    contact.homeCity = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    contact.homePoBox = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                    contact.homeNeighborhood = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
                    contact.homeRegion = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    contact.homePostcode = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    contact.homeCountry = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                }

                if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER) {
                    contact.otherStreet = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    contact.otherCity = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    contact.otherPoBox = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                    contact.otherNeighborhood = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
                    contact.otherRegion = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    contact.otherPostcode = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    contact.otherCountry = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                }
            }
        } while (!contactsCursor.isLast() && contactsCursor.moveToNext());
        // The isLast test in the loop condition ends the loop on the final row without calling
        // moveToNext. contact can still be null here if no row had a readable contact_id.
        if (contact != null && contact.phoneNumbers.size() == 0) {
            contacts.remove(contact);
        }
        } finally {
        // Closing in finally also covers exceptions thrown while reading columns inside the loop.
        if (!contactsCursor.isClosed()) {
            contactsCursor.close();
        }
        }

        return contacts;
    }

    /**
     * Opens the photo stream for the contact identified by contactId alone; lookupKey and the
     * stored photo URIs play no part. Returns null when the contact has no photo or when decoding
     * fails.
     */
    public static Bitmap loadPhoto(Context ctx, Contact contact) {
        InputStream photoStream = Contacts.openContactPhotoInputStream(ctx.getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.contactId));
        if(photoStream == null) {
            return null;
        }
        Bitmap photo = BitmapFactory.decodeStream(photoStream);
        // A failure to close is ignored, because the bitmap has already been decoded.
        try {
            photoStream.close();
        } catch (IOException e) {
        }
        return photo;
    }

    /**
     * Single-valued fields stay null when the contact has no matching row, and list fields start
     * as empty lists, so callers can iterate them without null checks.
     */
    public static class Contact {
        /**
         * The contact_id shared by all Data rows folded into this object; the photo lookup and the
         * contact lookup URI are both built from it.
         */
        public int contactId;

        /** An opaque value that capture the identity of the contact. */
        public String lookupKey;

        /** Photo **/
        public String photoUri;

        /** Thumbnail Photo **/
        public String photoThumbUri;

        /** Name **/
        public String displayName;
        public String namePrefix;
        public String familyName;
        public String middleName;
        public String givenName;
        public String nameSuffix;
        public String phoneticFamilyName;
        public String phoneticMiddleName;
        public String phoneticGivenName;

        /** Phone **/
        public List<String> phoneNumbers = new ArrayList<>();
        /**
         * Each typed list holds a subset of phoneNumbers, split by phone type. A number can appear
         * in phoneNumbers without appearing in any typed list.
         */
        public List<String> mobileNumbers = new ArrayList<>();
        public List<String> homeNumbers = new ArrayList<>();
        public List<String> workNumbers = new ArrayList<>();
        public List<String> workFaxNumbers = new ArrayList<>();
        public List<String> homeFaxNumbers = new ArrayList<>();
        public List<String> pagerNumbers = new ArrayList<>();
        public List<String> callbackNumbers = new ArrayList<>();
        public List<String> companyMainNumbers = new ArrayList<>();
        public List<String> carNumbers = new ArrayList<>();
        public List<String> isdnNumbers = new ArrayList<>();
        public List<String> mainNumbers = new ArrayList<>();
        public List<String> radioNumbers = new ArrayList<>();
        public List<String> telexNumbers = new ArrayList<>();
        public List<String> ttyNumbers = new ArrayList<>();
        public List<String> workMobileNumbers = new ArrayList<>();
        public List<String> workPagerNumbers = new ArrayList<>();
        public List<String> assistantNumbers = new ArrayList<>();
        public List<String> mmsNumbers = new ArrayList<>();


        /** Email **/
        public List<String> emailAddresses = new ArrayList<>();
        /**
         * These lists can hold the same address at once, because a custom-type email is added to
         * all three.
         */
        public List<String> homeEmails = new ArrayList<>();
        public List<String> workEmails = new ArrayList<>();
        public List<String> mobileEmails = new ArrayList<>();

        /** Im **/
        public List<String> messengerAddresses = new ArrayList<>();
        public List<String> qqAddresses = new ArrayList<>();


        /** Note **/
        public String note;

        /** Nickname **/
        public String nickname;

        /** Company **/
        public String company;
        public String jobTitle;
        public String department;

        /** Website **/
        public String websiteUrl;
        public String homepageUrl;
        public String workWebsiteUrl;

        /** Address **/
        public String workStreet;
        /**
         * All seven fields of a group are written from the same postal row, so together they
         * always describe one address.
         */
        public String workCity;
        public String workPoBox;
        public String workNeighborhood;
        public String workRegion;
        public String workPostcode;
        public String workCountry;

        public String homeStreet;
        public String homeCity;
        public String homePoBox;
        public String homeNeighborhood;
        public String homeRegion;
        public String homePostcode;
        public String homeCountry;

        public String otherStreet;
        public String otherCity;
        public String otherPoBox;
        public String otherNeighborhood;
        public String otherRegion;
        public String otherPostcode;
        public String otherCountry;

        /**
         * Raw START_DATE text from the last birthday row, unparsed; anniversary below is filled
         * the same way.
         */
        public String birthday;

        public String anniversary;

        public Contact() {
        }
    }
}
