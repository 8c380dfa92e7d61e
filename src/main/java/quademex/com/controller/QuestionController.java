/*
 * Manages the QuestionInfo table: clearing it, bulk-adding question entities, and reading either
 * all questions or those for one category and type. Each method opens and closes its own database.
 */
package quademex.com.controller;

import quademex.com.entities.QuestionInfo;
import quademex.com.providers.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class QuestionController {

	private Context context = null;
	private DatabaseHelper dbHelper = null;

	public QuestionController(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}
	
	public void deleteQuestion(){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("QuestionInfo", null, null);
		db.close();
		
	}

	public void AddListQuestion(ArrayList<QuestionInfo> _lstQues) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Each entity is mapped by hand to named columns and inserted with no duplicate check,
		// unlike insert below.
		for (QuestionInfo entity : _lstQues) {
			ContentValues values = new ContentValues();
			values.put("question_name", entity.getQuestion_name());
			values.put("question_description", entity.getQuestion_des());
			values.put("cate_Id", entity.getCate_id());
			values.put("cate_type", entity.getCate_type());
			values.put("listorder", entity.getOrder());
			values.put("date_begin", entity.getDate_begin());
			db.insert("QuestionInfo", null, values);
		}
		db.close();
	}

	public ArrayList<QuestionInfo> getAllQuestion() {
		ArrayList<QuestionInfo> lstQuestion = new ArrayList<QuestionInfo>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();

			// Select with no SQL reads every QuestionInfo row.
			lstQuestion = dbHelper.<QuestionInfo> Select(QuestionInfo.class, db);
			
		} finally {
			db.close();
		}
		return lstQuestion;
	}
	
	public ArrayList<QuestionInfo> getAllQuestionByCat(int catId,String type) {
		ArrayList<QuestionInfo> lstQuestion = new ArrayList<QuestionInfo>();
		
		// catId is an int and is concatenated directly, while type is quoted with sqlEscapeString.
		// A null type becomes the quoted text null.
		String Sql="SELECT * FROM QuestionInfo WHERE cate_Id="+catId+" and type="+DatabaseUtils.sqlEscapeString(String.valueOf(type));
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();

			lstQuestion = dbHelper.<QuestionInfo> Select(QuestionInfo.class, db,Sql);
			
		} finally {
			db.close();
		}
		return lstQuestion;
	}
	
	void _insertNotExists(SQLiteDatabase db, QuestionInfo entity) {
		// A row whose question_Id is already stored is left untouched, so re-running a sync with
		// the same ids adds nothing.
		dbHelper.insertWhere(db, entity, "NOT EXISTS( SELECT 1 FROM QuestionInfo c WHERE c.question_Id = " + entity.question_Id + ")");
	}

	/**
	 * Unlike AddListQuestion, this path skips duplicates by question_Id and returns at once for a
	 * null or empty list.
	 */
	public void insert(ArrayList<QuestionInfo> list) {
		if (list == null || list.size() == 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			for (QuestionInfo entity : list) {
				_insertNotExists(db, entity);
			}
		} finally {
			db.close();
		}
	}
}
