/*
 * Hilt module that builds the app-wide singletons and hands them to injection sites. The lenient
 * Gson and the OkHttp client are both fed into the one Retrofit instance. The Room database is
 * built once from the application context and the injected encryption manager. Each DAO is then
 * taken from that shared database. The crypto manager and network monitor are also created once
 * per process.
 */
package org.caltevex.mygram.di

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.caltevex.mygram.data.local.db.AppDatabase
import org.caltevex.mygram.data.local.db.DatabaseEncryptionManager
import org.caltevex.mygram.data.local.db.dao.CallHistoryDao
import org.caltevex.mygram.data.local.db.dao.ChatKeyDao
import org.caltevex.mygram.data.local.db.dao.ContactAliasDao
import org.caltevex.mygram.data.local.db.dao.ContactDao
import org.caltevex.mygram.data.local.db.dao.ContactServerConfigDao
import org.caltevex.mygram.data.local.db.dao.ManagedPolicyDao
import org.caltevex.mygram.data.local.db.dao.MediaAttachmentDao
import org.caltevex.mygram.data.local.db.dao.MessageDao
import org.caltevex.mygram.data.local.db.dao.ServerDao
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.utils.NetworkMonitor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder().setLenient().create()

    @Provides
    @Singleton
    fun provideCryptoManager(): CryptoManager = CryptoManager()

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient {
        // BODY level, used only when the OkHttp log tag is set to DEBUG, logs headers and full
        // request and response bodies, which buffers each body in memory before it reaches the caller.
        val logging = HttpLoggingInterceptor().apply {
            // The log level is read only once, when the singleton client is built, so changing the
            // OkHttp log property later has no effect until the process restarts.
            level = if (Log.isLoggable("OkHttp", Log.DEBUG)) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
        }
        // Each 30-second limit applies to its own phase (connect, read or write), not to the whole
        // call.
        return OkHttpClient.Builder()
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit {
        // Relative endpoint paths resolve against this base URL, and Retrofit rejects a base URL
        // whose path does not end in '/'.
        return Retrofit.Builder()
            .baseUrl("https://placeholder.com/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    @Provides
    @Singleton
    fun provideContext(@ApplicationContext context: Context): Context = context

    @Provides
    @Singleton
    fun provideNetworkMonitor(@ApplicationContext context: Context): NetworkMonitor {
        return NetworkMonitor(context)
    }


    @Provides
    @Singleton
    fun provideAppDatabase(
        @ApplicationContext context: Context,
        encryptionManager: DatabaseEncryptionManager
    ): AppDatabase {
        // Singleton scope keeps one database instance per process, opened with whatever the
        // encryption manager provides.
        return AppDatabase.create(context, encryptionManager)
    }

    /**
     * DAO providers have no scope, so each injection calls the accessor on the one shared
     * database.
     */
    @Provides
    fun provideMessageDao(database: AppDatabase): MessageDao = database.messageDao()

    @Provides
    fun provideMediaAttachmentDao(database: AppDatabase): MediaAttachmentDao = database.mediaAttachmentDao()

    @Provides
    fun provideContactDao(database: AppDatabase): ContactDao = database.contactDao()

    @Provides
    fun provideContactAliasDao(database: AppDatabase): ContactAliasDao = database.contactAliasDao()

    @Provides
    fun provideManagedPolicyDao(database: AppDatabase): ManagedPolicyDao = database.managedPolicyDao()

    @Provides
    fun provideCallHistoryDao(database: AppDatabase): CallHistoryDao = database.callHistoryDao()

    @Provides
    fun provideServerDao(database: AppDatabase): ServerDao = database.serverDao()

    @Provides
    fun provideChatKeyDao(database: AppDatabase): ChatKeyDao = database.chatKeyDao()

    @Provides
    fun provideContactServerConfigDao(database: AppDatabase): ContactServerConfigDao = database.contactServerConfigDao()
}
